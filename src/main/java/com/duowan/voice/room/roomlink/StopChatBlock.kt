/*
 * Ends a link session when the object is invoked as a function. The first steps run on the calling
 * thread: log, report stats, remove the video item, request the interconnect close and mark the
 * status ended. A coroutine then stops the live broadcast on the IO dispatcher. After that it
 * switches to Main to leave the room, clear the sid, destroy the data source and report 0.
 */
package com.duowan.voice.room.roomlink

import com.duowan.voice.room.StatsReporter
import com.duowan.voice.videochat.link.LinkStatus
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.framework.crash.CrashGuard
import com.dorvarex.girgir.framework.util.orFalse
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tv.athena.auth.api.AuthManager
import tv.athena.klog.api.Logger

/**
 * Ends the current link: removes the video, closes the interconnect, stops the live broadcast
 * and leaves the room before reporting back through [callback].
 */
internal class StopChatBlock(val source: RoomLinkDataSource, val callback: IDataCallback<Int>?) : () -> Unit {

    override fun invoke() {
        Logger.info("LinkDataSource", "stopChat removeVideo sid:${source.sid} targetUid:${source.targetUid}")
        // The second value is "2" while linking is true and "3" otherwise; orFalse makes a null
        // value count as false.
        StatsReporter.report("1", if (source.linking.value.orFalse()) "2" else "3", "1")
        source.removeVideoItem(false)
        val uid = AuthManager.getUid()
        // This request is skipped when linkMicApi is null, and its result goes to
        // StopChatCallback, not to callback.
        source.linkMicApi?.closeLiveInterconnectReq(uid, source.liveDataArray.value, StopChatCallback())
        // END is written only when the status differs, so an ended status is not set again.
        if (source.linkStatusData.value != LinkStatus.END) {
            source.linkStatusData.value = LinkStatus.END
        }
        GlobalScope.launch(Dispatchers.IO) {
            Logger.info("LinkDataSource", "leaveCurrentRoom in launch")
            // If stopLive throws, the exception is logged and the coroutine continues, so the room
            // is still left.
            CrashGuard.runSafely({ source.broadcastApi?.stopLive() }, {
                Logger.error("LinkDataSource", "stopLive exception")
                it.printStackTrace()
            })
            withContext(Dispatchers.Main) {
                // Logged-in users leave with their own uid, everyone else with the anonymous one
                if (AuthManager.getUid() != 0L && AuthManager.isLoggedIn()) {
                    source.componentManager?.leaveRoom(AuthManager.getUid(), source.sid)
                } else {
                    source.componentManager?.leaveRoom(AuthManager.getAnonymousUid(), source.sid)
                }
                // The sid is cleared only after leaveRoom, which still reads source.sid.
                source.componentManager?.commonViewModel?.setSid(0L)
                Logger.info("LinkDataSource", "leaveCurrentRoom leaveRoom complete")
                source.destroyDataSourceAndComponent()
                // The callback fires last, on Main, after the data source is destroyed.
                callback?.onDataLoaded(0)
            }
        }
    }
}
