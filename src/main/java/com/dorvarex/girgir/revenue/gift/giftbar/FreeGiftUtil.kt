package com.dorvarex.girgir.revenue.gift.giftbar

import android.os.CountDownTimer
import com.lorranex.turnover.gift.bean.GiftInfo

/**
 * The free gift: a gift whose price is 0. Sending it starts a wait (FREE_INTERVAL_MS) before it is
 * free again; the bar and its items hear the time left and the end of the wait.
 */
object FreeGiftUtil {

    interface TimeLeftCallback {
        fun onTick(timeLeft: String)
        fun onFinish()
    }

    private const val FREE_INTERVAL_MS = 60_000L

    private var timer: CountDownTimer? = null
    private var leftMillis = 0L
    private val callbacks = LinkedHashSet<TimeLeftCallback>()

    fun isFreeGift(gift: GiftInfo?): Boolean =
        gift != null && gift.pricingList.isNotEmpty() && gift.currencyAmount == 0L

    /** True while the wait after a free send runs. */
    fun isLeftFree(): Boolean = leftMillis > 0

    fun remainingTimeText(): String {
        val seconds = (leftMillis + 999) / 1000
        return String.format("%02d:%02d", seconds / 60, seconds % 60)
    }

    fun registerCallback(callback: TimeLeftCallback) {
        callbacks.add(callback)
    }

    /** A free gift was sent: the wait starts. */
    fun consume() {
        timer?.cancel()
        leftMillis = FREE_INTERVAL_MS
        timer = object : CountDownTimer(FREE_INTERVAL_MS, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                leftMillis = millisUntilFinished
                callbacks.toList().forEach { it.onTick(remainingTimeText()) }
            }

            override fun onFinish() {
                leftMillis = 0
                callbacks.toList().forEach { it.onFinish() }
                callbacks.clear()
            }
        }.start()
    }

    /** The bar closed: nobody listens any more (the wait itself goes on). */
    fun reset() {
        callbacks.clear()
    }
}
