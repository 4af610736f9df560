/*
 * Times one channel stay for a Hiido report. A join stamps the start and clears the background
 * total, and the start and end calls add up background spans on the elapsed-realtime clock. The
 * leave closes any open span, sends one event and marks the object as out of a channel. One shared
 * instance holds the state, and every method locks on it.
 */
package com.dorvarex.girgir.pcureport

import android.os.SystemClock
import app.log.LogFacade
import com.dorvarex.girgir.hiido.api.IHiido
import com.yy.hiidostatis.defs.obj.Property
import tv.athena.core.axis.Axis

/**
 * The stay in one channel: from the join to the leave, and how much of it the app spent in the
 * background; reported (Hiido) when the channel is left.
 */
class ChannelStats private constructor() {

    /**
     * 0 means not in a channel; both the background start and the leave report check it.
     */
    private var sid = 0L
    private var joinTime = 0L
    /**
     * 0 while in the foreground; a second start during a span keeps the first stamp.
     */
    private var backgroundStart = 0L
    private var backgroundMs = 0L

    @Synchronized
    fun onJoinChannelSuccess(sid: Long) {
        this.sid = sid
        joinTime = SystemClock.elapsedRealtime()
        backgroundStart = 0L
        backgroundMs = 0L
    }

    @Synchronized
    fun startBackGroupStatistic() {
        if (sid != 0L && backgroundStart == 0L) {
            backgroundStart = SystemClock.elapsedRealtime()
        }
    }

    @Synchronized
    fun endBackGroupStatistic() {
        if (backgroundStart != 0L) {
            backgroundMs += SystemClock.elapsedRealtime() - backgroundStart
            backgroundStart = 0L
        }
    }

    @Synchronized
    fun leaveCurrentChannel() {
        if (sid == 0L) return
        // Counts an open background span up to now: join at 10,000 ms, background from 16,000 ms
        // and leave at 20,000 ms give stay 10000 and background 4000.
        endBackGroupStatistic()
        val property = Property().apply {
            putString("sid", sid.toString())
            putString("tag", channelTag)
            putString("stay", (SystemClock.elapsedRealtime() - joinTime).toString())
            putString("background", backgroundMs.toString())
        }
        LogFacade.info(TAG, "leaveCurrentChannel $property")
        Axis.getService(IHiido::class.java)?.sendEvent(EVENT_ID, LABEL_CHANNEL, property)
        sid = 0L
    }

    companion object {
        private const val TAG = "ChannelStats"
        const val EVENT_ID = "pcu"
        const val LABEL_CHANNEL = "channel"

        var channelTag = ""

        private val shared by lazy { ChannelStats() }

        @JvmStatic
        fun getInstance(): ChannelStats = shared
    }
}
