package com.duowan.voice.zeus

/** Result of one media-room join: 0 = joined, any other value = the engine's error code. */
interface IJoinRoomCallback {
    fun onResult(code: Int)
}
