package com.duowan.voice.videochat.api

import android.content.Context
import com.girgir.proto.nano.GirgirUser

/**
 * Entry to live rooms: open one's own room or enter another's. startFrom names the entry point.
 */
interface IMediaCenter {
    fun startLive(
        context: Context?,
        startFrom: String,
        sid: Long = 0L,
        matchRoomPosition: String = "",
        liveBzType: Int? = null
    )

    fun startLiveRoom(context: Context?, startFrom: String)

    fun enterRoom(context: Context?, startFrom: String, sid: Long = 0L, autoJoin: Boolean = false, roomType: Int = 0)

    /** Profile of a room user, as the gift bar's receiver. */
    fun convertUserInfo(user: Any?): GirgirUser.UserInfo?
}
