package com.dorvarex.girgir.im.ui.chat

import kotlin.jvm.internal.Ref

internal class FlippedCountdownTick(
    private val validTime: Ref.LongRef,
    private val fragment: ChatFragment,
) {
    fun tick() {
        // Each tick subtracts one minute. Starting from 90000, the ticks give 30000, then -30000,
        // then -90000, and the third tick stops the countdown.
        validTime.element = validTime.element - 60000L
        // Once the remaining time has gone a full minute past zero, stop the countdown.
        if (validTime.element <= -60000L) {
            val job = fragment.job
            if (job != null) {
                job.cancel()
            }
            fragment.viewModel?.onCountdownExpired()
        }
    }
}
