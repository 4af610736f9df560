package com.dorvarex.girgir.utils

import android.os.SystemClock

/** The free gift's cooldown: its length (seconds, from the config) and when it was last sent in each room. */
object FreeCdGiftUtil {
    private var intervalSeconds = 0L
    private val lastSent = HashMap<Long, Long>()

    @JvmStatic
    fun setIntervalTime(seconds: Long) {
        intervalSeconds = seconds
    }

    /** Marks the free gift sent now in room [sid]; its cooldown starts again. */
    @JvmStatic
    fun onSent(sid: Long) {
        lastSent[sid] = SystemClock.elapsedRealtime()
    }

    /** Milliseconds until the free gift can be sent again in room [sid] (0: now). */
    @JvmStatic
    fun remainingMillis(sid: Long): Long {
        val sent = lastSent[sid] ?: return 0L
        return (sent + intervalSeconds * 1000 - SystemClock.elapsedRealtime()).coerceAtLeast(0L)
    }
}
