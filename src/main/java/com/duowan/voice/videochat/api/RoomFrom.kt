package com.duowan.voice.videochat.api

/**
 * Where a live room was entered from.
 */
enum class RoomFrom(val value: Int) {
    ROOM_LIST(0),
    ROOM_INVITE_FROM_IM(1)
}
