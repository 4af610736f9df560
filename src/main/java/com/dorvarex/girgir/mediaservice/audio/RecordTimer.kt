package com.dorvarex.girgir.mediaservice.audio

import android.os.Handler
import android.os.Looper
import com.dorvarex.girgir.mediaservice.api.TickCallback

/**
 * Counts a recording's seconds on the main thread: each second goes to [TickCallback.onTick], and
 * when the count reaches the limit the timer stops and reports [TickCallback.isTimeout].
 */
class RecordTimer {

    private val handler = Handler(Looper.getMainLooper())
    private var callback: TickCallback? = null
    private var secondLimit = 60
    private var seconds = 0
    private var running = false

    private val tick = object : Runnable {
        override fun run() {
            if (!running) return
            seconds++
            callback?.onTick(seconds)
            if (seconds >= secondLimit) {
                stop()
                callback?.isTimeout(true)
            } else {
                handler.postDelayed(this, 1000L)
            }
        }
    }

    fun setCallback(callback: TickCallback?) {
        this.callback = callback
    }

    fun setSecondLimit(second: Int) {
        secondLimit = second
    }

    /** Starts counting from zero. */
    fun start() {
        stop()
        seconds = 0
        running = true
        handler.postDelayed(tick, 1000L)
    }

    fun stop() {
        running = false
        handler.removeCallbacks(tick)
    }

    fun release() {
        stop()
        callback = null
    }
}
