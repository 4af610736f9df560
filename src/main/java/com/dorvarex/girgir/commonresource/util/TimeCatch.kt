package com.dorvarex.girgir.commonresource.util

import android.os.SystemClock
import app.log.LogFacade

/** What is being timed: the start-up until the first screen, or a room until it shows. */
enum class TimeCatchType {
    Splash,
    RoomShowTime
}

/**
 * Times steps of a [TimeCatchType] from the first mark of that type: each [record] (or [stop] of
 * a started catch) logs how long after the first mark the step [key] came.
 */
object TimeCatch {
    private val starts = HashMap<TimeCatchType, Long>()

    class Catch internal constructor(private val type: TimeCatchType, private val key: String) {
        fun stop() {
            val start = synchronized(starts) { starts[type] } ?: return
            LogFacade.info("TimeCatch", "$type $key ${SystemClock.elapsedRealtime() - start}ms")
        }
    }

    @JvmStatic
    fun start(type: TimeCatchType, key: String): Catch? {
        synchronized(starts) { starts.getOrPut(type) { SystemClock.elapsedRealtime() } }
        return Catch(type, key)
    }

    @JvmStatic
    fun startCatch(type: TimeCatchType, key: String): Catch? = start(type, key)

    @JvmStatic
    fun record(type: TimeCatchType, key: String) {
        start(type, key)?.stop()
    }
}

typealias TimeCatchUtil = TimeCatch

typealias TimeCatcher = TimeCatch
