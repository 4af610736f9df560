package convene

import android.os.Handler
import android.os.Looper
import com.norvino.zenlara.detail.utils.OnConveneCountdownListener
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The convene button's cool-down: after a convene, [stop] closes convening for [COOL_DOWN_SECONDS]
 * and tells the listeners each second; [isConvening] is true while convening is open.
 */
object ConveneManager {
    const val COOL_DOWN_SECONDS = 60

    private val listeners = CopyOnWriteArrayList<OnConveneCountdownListener>()
    private val handler = Handler(Looper.getMainLooper())
    private var remaining = 0

    private val tick = object : Runnable {
        override fun run() {
            remaining--
            listeners.forEach { it.onCountdown(remaining) }
            if (remaining > 0) handler.postDelayed(this, 1000)
        }
    }

    fun isConvening(): Boolean = remaining <= 0

    /** Starts the cool-down of [seconds] (a new one replaces one that runs). */
    fun stop(seconds: Int = COOL_DOWN_SECONDS) {
        handler.removeCallbacks(tick)
        remaining = seconds
        listeners.forEach { it.onStartCountdown() }
        listeners.forEach { it.onCountdown(remaining) }
        if (remaining > 0) handler.postDelayed(tick, 1000)
    }

    fun addListener(listener: OnConveneCountdownListener) {
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: OnConveneCountdownListener) {
        listeners.remove(listener)
    }
}
