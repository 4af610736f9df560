package com.norvino.zenlara.detail.utils

/** Told when a convene's cool-down starts and each second of it ([cost] seconds left; 0 at the end). */
interface OnConveneCountdownListener {
    fun onStartCountdown()

    fun onCountdown(cost: Int)
}
