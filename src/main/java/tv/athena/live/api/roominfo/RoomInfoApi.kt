package tv.athena.live.api.roominfo

import tv.athena.live.base.arch.IComponentApi

/** The room-info component as the other components reach it: refreshes the room's info. */
interface RoomInfoApi : IComponentApi {
    fun getLiveRoomInfo(sid: Long)
}
