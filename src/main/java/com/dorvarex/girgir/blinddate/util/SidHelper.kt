package com.dorvarex.girgir.blinddate.util

/** The room number shown to users: the short number when the channel has one, else the sid. */
object SidHelper {
    fun getDisplaySid(sid: Long, sidShort: Long): String = (if (sidShort > 0) sidShort else sid).toString()
}
