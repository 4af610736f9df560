package com.duowan.voice.room.operate

import auth.UserSession
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.duowan.voice.videochat.link.LinkRepository
import com.duowan.voice.zeus.ZeusRoom
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientLiveroom
import tv.athena.live.ILiveCallback
import tv.athena.livesdk.LiveSdk

/**
 * The user's link state in room sid, read from the room's seats (which also refresh ZeusRoom):
 * 1 = the user holds a seat, 0 = not.
 */
fun LinkRepository.queryLinkState(sid: Long, callback: IDataCallback<Int>) {
    LiveSdk.getRepo().getLiveRoomInfo(sid, object : ILiveCallback<Lpfm2ClientLiveroom.GetLiveRoomInfoResp> {
        override fun onDataLoaded(result: Lpfm2ClientLiveroom.GetLiveRoomInfoResp) {
            val info = result.liveRoomInfo
            info?.let { ZeusRoom.updateRoomInfo(it) }
            val self = UserSession.getMyUid()
            callback.onDataLoaded(if (info?.interconnectInfos?.any { it.user?.uid == self } == true) 1 else 0)
        }

        override fun onDataNotAvailable(errorCode: Int, desc: String) {
            callback.onDataNotAvailable(errorCode, desc)
        }
    })
}
