/*
 * Runs once the seat video positions arrive. For two live-room business types it first hands the
 * background bitmap and positions to publishVideoStatic. It then refreshes the seat layout for the
 * given type, the seat data, the apply-link button and the current user's rank info. Finally it
 * runs any pending runnable.
 */
package com.duowan.voice.room.roomlink

import android.graphics.Bitmap
import auth.IdGenerator
import app.log.LogFacade
import com.duowan.voice.videochat.api.BusinessType
import com.duowan.voice.zeus.ZeusRoom
import tv.athena.live.api.videoarea.VideoPositionWrapper

internal class SeatTypeUpdateCallback(
    private val component: RoomLinkComponent,
    private val type: Int,
    private val videoBgBitmap: Bitmap?
) : (ArrayList<VideoPositionWrapper>) -> Unit {
    override fun invoke(positionWrappers: ArrayList<VideoPositionWrapper>) {
        LogFacade.info(
            component.logTag,
            "updateSeatType businessType" + ZeusRoom.getBusinessType().toString() + " " + type
        )
        // Only LIVE_ROOM_5 and LIVE_ROOM_7 reach publishVideoStatic. Any other type, or a null
        // one, goes straight to the refreshes.
        if (arrayOf<BusinessType?>(
                BusinessType.LIVE_ROOM_5,
                BusinessType.LIVE_ROOM_7
            ).contains(ZeusRoom.getBusinessType()) ) {
            RoomLinkComponent.publishVideoStatic(component, videoBgBitmap, positionWrappers)
        }
        RoomLinkComponent.refreshSeatLayout(component, type)
        RoomLinkComponent.refreshSeatData(component)
        RoomLinkComponent.refreshApplyLinkBtn(component, false, 0)
        RoomLinkComponent.refreshSeatRankInfo(
            component,
            IdGenerator.currentUid()
        )

        // The pending task runs after all the refreshes above. Clearing it afterwards stops a
        // later invocation from running it a second time.
        if (RoomLinkComponent.getPendingRunnable(component) != null) {
            LogFacade.info(component.logTag, "run viewSeatInitTask")
            RoomLinkComponent.getPendingRunnable(component)?.run()
            RoomLinkComponent.setPendingRunnable(component, null)
        }
    }
}
