package com.duowan.voice.room.operate

import com.duowan.voice.zeus.ZeusRoom
import com.duowan.voice.zeus.ZeusSession
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientLiveroom
import log.LogUtil
import tv.athena.live.ILiveCallback
import tv.athena.livesdk.LiveSdk

/**
 * Fetches the room's seats afresh (the stream handlers then see what changed) and tells whether
 * the seat at seatPosition is held.
 */
class SeatStatusUpdater {
    fun update(seatPosition: Int, result: ((Boolean) -> Unit)?) {
        LiveSdk.getRepo().getLiveRoomInfo(ZeusSession.sid, object : ILiveCallback<Lpfm2ClientLiveroom.GetLiveRoomInfoResp> {
            override fun onDataLoaded(resp: Lpfm2ClientLiveroom.GetLiveRoomInfoResp) {
                resp.liveRoomInfo?.let { ZeusRoom.updateRoomInfo(it) }
                result?.invoke(resp.liveRoomInfo?.interconnectInfos?.any { it.seat?.position == seatPosition } == true)
            }

            override fun onDataNotAvailable(errorCode: Int, desc: String) {
                LogUtil.info("SeatStatusUpdater", "update $seatPosition fail $errorCode $desc")
                result?.invoke(false)
            }
        })
    }
}
