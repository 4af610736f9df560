package com.dorvarex.girgir.ktv

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import java.nio.ByteBuffer

/**
 * Ktv 房间 Proxy
 */
interface IKtvRoomProxy {

    /**
     * Ktv 模块: 附着生命周期
     */
    fun attachLifecycleOwner(): Lifecycle

    /**
     * Ktv 模块: 附着视图模型处理
     */
    fun attachViewModelProvider(): ViewModelProvider

    /**
     * Ktv 获取上下文
     */
    fun getRoomProxyContext(): Context?

    /**
     * Ktv 模块：当前房间 sid
     */
    fun curRoomSid(): Long

    /**
     * Ktv 模块: 当前直播间是否为主持人
     */
    fun isAnchor(): Boolean?

    /**
     * Ktv 模块：当前直播间是否有空麦
     */
    fun existEmptyMicrophone(): Boolean?

    /**
     * Ktv 模块：是否在麦上
     */
    fun isMicrophoneSeated(): Boolean?

    /**
     * Ktv 模块；直接连麦，结果通过回调返回
     */
    fun directToLink(callback: ((Boolean) -> Unit))

    /**
     * Ktv 模块；跳转直播间充值页面
     */
    fun showChargeDialog()

    /**
     * Ktv 模块; 意见反馈
     */
    fun feedbackCustomerService()

    /**
     * Ktv 模块；直播间是否最小化
     */
    fun isRoomMinimize(): Boolean?

    /**
     * Ktv 模块；设置伴奏/音乐音量
     */
    fun setMusicVoice(volume: Int)

    /**
     * Ktv 模块；设置麦克风音量
     */
    fun setMicVoice(volume: Int)

    /**
     * Ktv 模块；关闭连麦
     */
    fun closeLink(uid: Long)

    /**
     * Ktv 模块；关闭连麦 自己主动
     */
    fun closeLinkSelf()

    /**
     * Ktv 模块；获取音乐整体音量
     */
    fun getMusicVoiceProgress(): Int

    /**
     * This is the microphone counterpart of getMusicVoiceProgress.
     */
    fun getMicVoiceProgress(): Int

    /**
     *Ktv 模块；是否显示音乐音量控制台
     */
    fun isShowSoundConsole(): Boolean

    /**
     *Ktv 模块；发送额外帧的信息
     */
    fun sendFrameExtraInfo(data:ByteBuffer)

    /**
     * Ktv 模块：下载歌词
     */
    fun <READER> downloadLyrics(resourceKey: String, localPath: String,
                                callback: ((LyricsDownloadState, READER)-> Unit)?)

    /**
     * Ktv 模块；下麦操作
     * */
    fun downMicrophone(isPickSong: Boolean)

    /**
     * Ktv 模块; 申请上麦
     * */
    fun orderMicrophone()

    /**
     *Ktv 模块: 是否是最小化恢复标记
     */
    fun isMiniRestoreFlag(): Boolean

}
