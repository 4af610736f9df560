package com.dorvarex.girgir.store

/** Where the media rooms tell the app which room it is in and how a 1v1 link stands. */
interface IMediaStore {
    fun dispatchEnterRoom(sid: Long)

    fun dispatchLeaveRoom()

    fun dispatch1v1LinkStatus(status: Int)

    /** The user's own seat in the room: (uid, seat position), -1 = no seat. */
    fun dispatchSelfMicInfo(selfMic: Pair<Long, Int>)
}
