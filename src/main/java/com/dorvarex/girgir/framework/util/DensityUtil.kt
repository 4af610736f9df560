/*
 * Converts dp to pixels and reports screen sizes, using the app context's display metrics when a
 * context exists and the system's otherwise. The plain width and height come from those metrics.
 * The real sizes ask the window manager's default display for the full display, system bars
 * included. The typealiases at the end give the same object other names.
 */
package com.dorvarex.girgir.framework.util

import android.content.Context
import android.content.res.Resources
import android.util.DisplayMetrics
import android.view.WindowManager

/** dp to pixel conversion and the screen's sizes in pixels. */
object DensityUtil {

    private val metrics: DisplayMetrics
        get() = AppContextHolder.getContext()?.resources?.displayMetrics
            ?: Resources.getSystem().displayMetrics

    @JvmStatic
    fun dp(dp: Int): Int = dp(dp.toFloat())

    /**
     * Rounds to the nearest pixel: 3 dp at density 1.5 is 4.5 + 0.5 = 5 px.
     */
    @JvmStatic
    fun dp(dp: Float): Int = (dp * metrics.density + 0.5f).toInt()

    @JvmStatic
    fun dp2px(dp: Int): Int = dp(dp)

    @JvmStatic
    fun dp2px(dp: Float): Int = dp(dp)

    @JvmStatic
    fun dpToPx(dp: Int): Int = dp(dp)

    @JvmStatic
    fun dpToPx(dp: Float): Int = dp(dp)

    @JvmStatic
    fun dip2px(dp: Int): Int = dp(dp)

    @JvmStatic
    fun getScreenWidth(): Int = metrics.widthPixels

    @JvmStatic
    fun screenWidth(): Int = getScreenWidth()

    @JvmStatic
    fun getWidth(): Int = getScreenWidth()

    @JvmStatic
    fun getScreenHeight(): Int = metrics.heightPixels

    @JvmStatic
    fun getHeight(): Int = getScreenHeight()

    /** The full display, system bars included. */
    private fun realMetrics(): DisplayMetrics {
        // Without a context or a window manager, it falls back to the plain metrics.
        val wm = AppContextHolder.getContext()?.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
            ?: return metrics
        val real = DisplayMetrics()
        @Suppress("DEPRECATION")
        wm.defaultDisplay.getRealMetrics(real)
        return real
    }

    @JvmStatic
    fun getScreenRealHeight(): Int = realMetrics().heightPixels

    @JvmStatic
    val realWidth: Int
        get() = realMetrics().widthPixels

    @JvmStatic
    val realHeight: Int
        get() = realMetrics().heightPixels

    /** [percent] (0..1) of the full display width. */
    @JvmStatic
    fun getRealWidthPercent(percent: Float): Int = (realWidth * percent).toInt()

    @JvmStatic
    fun getStatusBarHeight(): Int {
        val res = AppContextHolder.getContext()?.resources ?: Resources.getSystem()
        val id = res.getIdentifier("status_bar_height", "dimen", "android")
        // getIdentifier returns 0 when the platform has no such dimen, which gives a height of 0.
        return if (id > 0) res.getDimensionPixelSize(id) else 0
    }
}

typealias ScreenUtil = DensityUtil

typealias DisplayUtils = DensityUtil

typealias DimensUtils = DensityUtil
