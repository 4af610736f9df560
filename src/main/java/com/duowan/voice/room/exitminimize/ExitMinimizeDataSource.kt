/*
 * Keeps the room's minimize state in a singleton: a flag plus two shared flows that broadcast
 * minimize and restore requests to their collectors. minimize() and restore() emit into those
 * flows, while closeLinkWhenInMinimizeByOuter() tears the minimized room down and clears the flag.
 */
package com.duowan.voice.room.exitminimize

import android.widget.LinearLayout
import app.log.LogFacade
import auth.AuthModel
import com.duowan.voice.room.operate.RoomConsole
import com.duowan.voice.zeus.ZeusRoom
import com.dorvarex.girgir.commonresource.widget.FloatWindowManager
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

object ExitMinimizeDataSource{

    // 最小化标志
    private var minimized = false

    private val minimizeFlowLazy = lazy { MutableSharedFlow<Boolean>() }
    /**
     * Reading the lazy flow at init makes this the same instance, so it must stay below
     * minimizeFlowLazy, which is initialized first.
     */
    private val minimizeShared: SharedFlow<Boolean> = getMinimizeFlow()
    fun getMinimizeFlow() = minimizeFlowLazy.value
    fun getMinimizeShared(): SharedFlow<Boolean> = minimizeShared

    suspend fun minimize(exitOnNoPermission: Boolean? = null) {
        // A null argument is sent as false.
        getMinimizeFlow().emit(exitOnNoPermission ?: false)
    }

    private val restoreFlowLazy = lazy { MutableSharedFlow<Boolean>() }
    private val restoreShared: SharedFlow<Boolean> = getRestoreFlow()
    fun getRestoreFlow() = restoreFlowLazy.value
    fun getRestoreShared(): SharedFlow<Boolean> = restoreShared

    suspend fun restore() {
        getRestoreFlow().emit(true)
    }

    /**
     * 关闭房间所有小窗口
     */
    fun closeLinkWhenInMinimizeByOuter() {
        LogFacade.info("ExitMinimizeDataSource", "closeLinkWhenInMinimizeByOuter")
        RoomConsole.closeLink(AuthModel.getUid(), true)
        FloatWindowManager.getInstance().removeFloatWindow()
        val miniRoomView = ZeusRoom.miniRoomView
        miniRoomView?.removeAllViews()
        // Drops the reference only after the view has been emptied.
        ZeusRoom.miniRoomView = null
        minimized = false
    }

    fun isMinimized() = minimized

    fun setMinimized(isMinimized: Boolean) {
        minimized = isMinimized
    }
}
