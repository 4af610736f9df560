package com.dorvarex.girgir.listener

/** Told when the user is kicked out of the room; ts is when the ban ends (0 or less: no ban). */
interface KickOutListener {
    fun onKickOut(ts: Long)
}
