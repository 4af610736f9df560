/*
 * Reacts to each remote video uid from a flow: it logs the uid, hides the seat list's video shade,
 * then finds the mic stream whose user uid matches and marks that user's seat view as having
 * rendered its first frame. Both view steps are skipped when linkView or the seat list is missing.
 */
package com.duowan.voice.room.roomlink

import com.duowan.voice.room.roomlink.seat.SeatListView
import com.duowan.voice.videochat.R
import com.duowan.voice.zeus.ZeusRoom
import kotlinx.coroutines.flow.FlowCollector
import app.log.LogFacade

internal class RemoteVideoUidCollector(
    private val component: RoomLinkComponent
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        onRemoteVideoUid(value)
    }

    private fun onRemoteVideoUid(uid: String) {
        LogFacade.info(component.logTag, "remoteVideoPlayFlow uid=$uid ")
        component.linkView?.run {
            findViewById<SeatListView?>(R.id.seatListView)?.goneVideoShadeLayout()
        }
        val micInfos = ZeusRoom.getMicStreamInfos()
        // The match compares uid strings, so a null userInfo yields "null"; only the first match
        // is used, and no match leaves info null and skips the seat update.
        val info = micInfos?.let { list ->
            list.filter { it.userInfo?.uid.toString() == uid }.getOrNull(0)
        }
        info?.seatInfo?.let { seatInfo ->
            component.linkView?.run {
                // For seatIndex 3 this reads seatViewList[2]; an index outside the list throws
                // IndexOutOfBoundsException.
                findViewById<SeatListView?>(R.id.seatListView)?.run {
                    // 座位序号从 1 开始
                    seatViewList?.get(seatInfo.seatIndex - 1)
                        ?.updateFirstFrameRenderCallbacked(true)
                }
            }
        }
    }
}
