package com.duowan.voice.zeus.manager

import com.duowan.voice.zeus.ZeusHelper
import com.duowan.voice.zeus.ZeusRoom
import com.duowan.voice.zeus.ZeusSession
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientLivepublish
import log.LogUtil
import tv.athena.live.ILiveCallback
import tv.athena.livesdk.LiveSdk

/**
 * The room's seat layout, which follows its live business type. With needRequest the server is
 * asked to change the room first and the layout follows its answer; otherwise the type given
 * (already the server's) is only applied.
 */
class SeatTypeManager {
    fun apply(seatType: Int, needRequest: Boolean?) {
        LogUtil.info(TAG, "apply seatType=$seatType needRequest=$needRequest")
        if (needRequest != true) {
            ZeusRoom.updateLiveBzType(seatType)
            return
        }
        LiveSdk.getRepo().changeLiveRoomType(
            ZeusSession.sid, seatType, ZeusHelper.mediaType, ZeusRoom.liveModeLiveData.value ?: 0, 0, "",
            object : ILiveCallback<Lpfm2ClientLivepublish.ChangeLiveRoomTypeResp> {
                override fun onDataLoaded(result: Lpfm2ClientLivepublish.ChangeLiveRoomTypeResp) {
                    ZeusRoom.updateLiveBzType(seatType)
                }

                override fun onDataNotAvailable(errorCode: Int, desc: String) {
                    LogUtil.info(TAG, "changeLiveRoomType fail $errorCode $desc")
                }
            })
    }

    private companion object {
        const val TAG = "SeatTypeManager"
    }
}
