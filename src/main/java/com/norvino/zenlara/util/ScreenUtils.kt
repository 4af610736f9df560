/*
 * Caches display metrics, screen sizes and the status bar height in a process-wide singleton,
 * filled once by initScreenInfo from an Activity, and converts dp values to pixels with the cached
 * density. The dp helpers rely on initScreenInfo having run first, because density starts at 0 and
 * every conversion would otherwise give 0 or 0.5.
 */
package com.norvino.zenlara.util

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.util.DisplayMetrics

object ScreenUtils {
    /**
     * Set only after the first successful initScreenInfo; once true, later calls return at once,
     * so the cached values keep reflecting the first Activity passed in.
     */
    var inited = false
    var displayMetrics: DisplayMetrics? = null
    var density: Float = 0F
    var screenMinSide: Int = 0
    var screenMaxSide: Int = 0
    var statusBarHeight: Int = 0
    var screenWidth: Int = 0
    var screenHeight: Int = 0
    var decorHeight: Int = 0

    fun getStatusBarHeight(context: Context): Int {
        val resources = context.resources
        // Looks up the platform's status_bar_height dimension resource by name and returns its
        // size in pixels.
        return resources.getDimensionPixelSize(resources.getIdentifier("status_bar_height", "dimen", "android"))
    }

    fun initScreenInfo(activity: Activity?) {
        if (activity == null || inited) {
            return
        }
        ScreenUtils.displayMetrics = activity.resources.displayMetrics
        density = displayMetrics!!.density
        // Min and max of the two sides do not change when the device rotates: 1080x2340 and
        // 2340x1080 both give 1080 and 2340.
        screenMinSide = Math.min(displayMetrics!!.widthPixels, displayMetrics!!.heightPixels)
        screenMaxSide = Math.max(displayMetrics!!.widthPixels, displayMetrics!!.heightPixels)
        statusBarHeight = getStatusBarHeight(activity)
        decorHeight = getDecorHeight(activity)
        val display = activity.windowManager.defaultDisplay
        val point = Point()
        // getRealSize reports the full display including system decoration areas, so screenWidth
        // and screenHeight can be larger than the displayMetrics sizes.
        display.getRealSize(point)
        screenWidth = point.x
        screenHeight = point.y
        inited = true
    }

    fun getDecorHeight(activity: Activity): Int {
        val mDecorView = activity.window.decorView
        return mDecorView.measuredHeight
    }

    fun getActivityStatusBarHeight(mActivity: Activity): Int {
        val resources = mActivity.resources
        return resources.getDimensionPixelSize(resources.getIdentifier("status_bar_height", "dimen", "android"))
    }

    fun getDecorWidth(activity: Activity): Int {
        val mDecorView = activity.window.decorView
        return mDecorView.measuredWidth
    }

    fun dp2px(dip: Float): Int {
        // Adding 0.5 before truncating rounds to the nearest pixel: density 2.75 and 10dp gives
        // 27.5 + 0.5 = 28.
        return (0.5f + density * dip).toInt()
    }

    fun dp2pxFloat(dip: Float): Float {
        return 0.5f + density * dip
    }
}
