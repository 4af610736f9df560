package com.dorvarex.girgir.ktv

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Nullable

/**
 *  Ktv 服务定义
 */
interface IKtvService {
    /**
     * 绑定视图
     */
    fun attachView(containerView: ViewGroup, width: Int, height: Int);

    /**
     * 展示 房间弹窗音量控制台
     */
    fun showSoundConsolePopupWindow(anchorView: View, width: Int, height: Int)

    /**
     * 提前初始化 Ktv模块 房间Lifecycle，ViewModelProvider 对应
     */
    fun onRoomInit(context: Context, config: KtvUidProvider)

    /**
     * Ktv 模块 房间配置
     */
    fun roomConfig(roomData: KtvRoomData)

    /**
     * Ktv 模块 退出房间回调
     */
    fun onRoomExit()

    /**
     * Ktv 模块 回收系统回调
     */
    fun onRoomDestroy()

    /**
     * Ktv 模块 房间最小化
     */
    fun onRoomMinimize()

    /**
     * Ktv 模块 清除实例
     */
    fun cleanComponent()

    /**
     * Ktv 模块 获取实例接口
     */
    @Nullable
    fun <T> getComponent(clazz: Class<T>, callback: (T) -> Unit)

    /**
     * Ktv 模块 是否正在播放
     */
    fun isMusicPlaying(): Boolean

    /**
     * 恢复歌曲
     */
    fun recoverSong()

    /**
     * 账号登录状态变化
     */
    suspend fun accountState(login: Boolean)

}
