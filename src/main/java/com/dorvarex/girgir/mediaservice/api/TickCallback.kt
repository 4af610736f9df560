package com.dorvarex.girgir.mediaservice.api

/** Seconds recorded so far, and whether the recording reached its limit. */
interface TickCallback {
    fun onTick(second: Int)

    fun isTimeout(isTimeout: Boolean)
}
