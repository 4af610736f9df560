package com.dorvarex.girgir.mediaservice.api

import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import com.dorvarex.girgir.mediaservice.RecordResultHolder.RecordResult as ChannelServiceImpl

/**
 * <p> 音频播放，录音 </p>
 *
 */
interface IMediaService {
    /**
     * 开始录音
     *
     * @param context    上下文
     * @param fileName   录音文件
     * @param recordType 录音类型
     * @param permissionHost 用于申请权限的 host
     * @param resultCb   结果回调
     * @param stateCb    录音状态回调
     * @param owner           LifecycleOwner
     * @param secondLimit     最大录制时间,单位:秒
     */
    fun startAudioRecord(
        context: Context,
        fileName: String,
        recordType: Int,
        owner: LifecycleOwner,
        permissionHost: FragmentActivity,
        resultCb: ((AudioRecordResult) -> Unit)? = null,
        stateCb: ((AudioRecordState) -> Unit)? = null,
        tickCallback: TickCallback? = null,
        secondLimit: Int? = 60
    )

    /**
     * 停止录音
     * @param owner           LifecycleOwner
     * @param resultCallback  最终录音结果回调
     */
    fun stopAudioRecord(owner: LifecycleOwner, resultCallback: ((ChannelServiceImpl) -> Unit)? = null): String

    /**
     * State is looked up by owner, so pass the same LifecycleOwner that was given to
     * startAudioRecord.
     */
    fun getAudioRecorderState(owner: LifecycleOwner): AudioRecordState

    /**
     * 播放音频
     */
    fun playAudio(
        path: String,
        lifecycleOwner: LifecycleOwner,
        listener: AudioPlayStateListener?,
        isLooping: Boolean
    )

    /**
     * 播放音频
     */
    fun playAudio(path: String, lifecycleOwner: LifecycleOwner, listener: AudioPlayStateListener?)

    /**
     * 暂停播放音频
     */
    fun pauseAudioPlay(lifecycleOwner: LifecycleOwner)

    fun stopAudioPlay(lifecycleOwner: LifecycleOwner)

    fun audioPlayerState(owner: LifecycleOwner): Int

    fun init()
}
