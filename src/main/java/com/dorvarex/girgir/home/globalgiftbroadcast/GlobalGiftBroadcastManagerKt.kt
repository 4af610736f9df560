/*
 * Converts sizes designed for a 375-unit-wide screen into pixels for the real screen width, which
 * is read once on first use and then cached; the wrapper functions expose each scaling under its
 * own JVM name.
 */
package com.dorvarex.girgir.home.globalgiftbroadcast

import com.dorvarex.girgir.framework.util.ScreenUtils

private val mScreenWidth by lazy {
    ScreenUtils.getWidth()
}

fun Int.toScreenPx(): Int {
    return scaleIntToScreen()
}

private fun Int.scaleIntToScreen(): Int {
    // Integer division truncates, so on a 1080 px screen 10 becomes 10800 / 375 = 28.
    return this * getScreenWidth() / 375
}

private fun Int.scaleFloatToScreen(): Float {
    return this * getScreenWidth() / 375f
}

fun getScreenWidthPx(): Int = getScreenWidth()

fun Double.scaleDoubleToScreen(): Int {
    return (this * getScreenWidth() / 375).toInt()
}

fun getScreenWidth(): Int {
    return mScreenWidth
}

// The manager calls the scalings with the value as argument.
@JvmName("toScreenPxOf")
fun toScreenPx(value: Int): Int = value.toScreenPx()

@JvmName("scaleDoubleToScreenOf")
fun scaleDoubleToScreen(value: Double): Int = value.scaleDoubleToScreen()

@JvmName("scaleFloatToScreenOf")
fun scaleFloatToScreen(value: Int): Float = value.scaleFloatToScreen()
