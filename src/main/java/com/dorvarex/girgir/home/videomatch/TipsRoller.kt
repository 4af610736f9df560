package com.dorvarex.girgir.home.videomatch

import android.os.Handler
import android.os.Looper
import android.widget.TextView

/**
 * Shows [tips] in [textView] one after another, each for [intervalMillis], starting over after the
 * last; [stop] halts it, [start] goes on from the tip shown.
 */
class TipsRoller(private val tips: List<String>, private val textView: TextView, private val intervalMillis: Long) {

    private val handler = Handler(Looper.getMainLooper())
    private var index = 0

    private val roll = object : Runnable {
        override fun run() {
            if (tips.isEmpty()) return
            textView.text = tips[index % tips.size]
            index = (index + 1) % tips.size
            handler.postDelayed(this, intervalMillis)
        }
    }

    fun start() {
        handler.removeCallbacks(roll)
        handler.post(roll)
    }

    fun stop() {
        handler.removeCallbacks(roll)
    }
}
