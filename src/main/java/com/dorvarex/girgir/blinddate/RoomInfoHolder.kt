package com.dorvarex.girgir.blinddate

import com.dorvarex.girgir.LiveExitHelper

/** The room the user is in, as the free chat room reads it: its channel info (title, type) from the room's watch feed. */
class RoomInfoHolder private constructor() {

    fun getChatRoomInfo() = LiveExitHelper.instance.getLiveRoomInfo()?.channelInfo

    companion object {
        val instance: RoomInfoHolder by lazy { RoomInfoHolder() }
    }
}
