package com.dorvarex.girgir.blinddate

/**
 * The kind of a chat or room; value is the live business type the server uses for it
 * (as BusinessType: video 3, audio 4, five-seat room 5, seven-seat room 7, KTV room 8).
 */
enum class ChatType(val value: Int) {
    VIDEO(3),
    AUDIO(4),
    LIVE_ROOM_5(5),
    LIVE_ROOM_7(7),
    LIVE_ROOM_KTV(8)
}
