package com.dorvarex.girgir

import tv.athena.core.axis.Axis
import tv.athena.live.api.chatroom.ChatRoomApi
import tv.athena.live.api.wath.WatchComponentApi

/**
 * A module of a live room: it reaches the room through [liveExitHelper], and is told when it is
 * created and destroyed.
 */
abstract class ModuleBase {

    /** The live room the user is in. */
    protected val liveExitHelper: LiveExitHelper
        get() = LiveExitHelper.instance

    open fun onCreate() {}

    open fun onDestroy() {}

    /** The room's chat. */
    protected fun chatRoomApi(): ChatRoomApi? = Axis.getService(ChatRoomApi::class.java)

    /** The room's seats and live state. */
    protected fun watchApi(): WatchComponentApi? = liveExitHelper.getWatchComponentApi()

    companion object {
        /** The sid of the room the user is in; 0 when none. */
        @JvmStatic
        fun topSid(): Long = LiveExitHelper.instance.sid

        /** Another module or component of the room, by its type. */
        @JvmStatic
        fun <T> getService(apiClass: Class<T>): T? = LiveExitHelper.instance.getService(apiClass)
    }
}
