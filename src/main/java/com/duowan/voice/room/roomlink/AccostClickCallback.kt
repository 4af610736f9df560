package com.duowan.voice.room.roomlink

import com.duowan.voice.room.roomlink.seat.SeatView
import com.duowan.voice.room.roomlink.seat.VideoSeatView
import com.dorvarex.girgir.framework.widget.dialog.LoadingDialogUtil

internal class AccostClickCallback(
    private val seatView: SeatView,
    private val component: RoomLinkComponent
) : (Boolean) -> Unit {
    override fun invoke(haveSession: Boolean) {
        // Only video seats track session state, but every seat type dismisses the loading dialog.
        if (seatView is VideoSeatView) {
            seatView.setHaveSessionWithUid(haveSession)
            seatView.updateAcoostUI()
        }
        LoadingDialogUtil.cancel(component.requireActivity())
    }
}
