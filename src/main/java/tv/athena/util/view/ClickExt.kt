package tv.athena.util.view

import android.os.SystemClock
import android.view.View

// Click listeners set the Kotlin way; the limited forms drop a click that comes within the given
// time of the last one taken.

fun <T : View> T.onClick(block: (T) -> Unit) = setOnClickListener { block(this) }

fun <T : View> T.clickWithTrigger(time: Long = 600L, block: (T) -> Unit) {
    var last = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (now - last >= time) {
            last = now
            block(this)
        }
    }
}

fun <T : View> T.clickWithLimit(time: Long = 600L, block: (T) -> Unit) = clickWithTrigger(time, block)

fun <T : View> T.singleClick(time: Long = 600L, block: (T) -> Unit) = clickWithTrigger(time, block)
