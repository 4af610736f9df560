/*
 * Caches screen sizes and density from the first non-null Activity given to init, and serves them
 * through getters, percent helpers and dp/px conversions; other helpers read the given Activity or
 * Context live on each call. Cached getters return 0 before init, and conversions throw through !!
 * until init or setDisplayMetrics supplies metrics. setDisplayMetrics replaces only the density
 * source, not the cached sizes.
 */
package com.dorvarex.girgir.framework.util

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Point
import android.util.DisplayMetrics
import android.view.WindowManager
import com.dorvarex.girgir.framework.hugo.DebugLog
import tv.athena.platform.BaseApplication

object ScreenUtils {
    private val TAG: String = "ScreenUtils"
    private var initialized = false
    private var heightPixels: Int = 0
    private var realHeight: Int = 0
    private var displayMetrics: DisplayMetrics? = null
    private var decorHeight: Int = 0
    private var widthPixels: Int = 0
    private var decorWidth: Int = 0
    private var realWidth: Int = 0
    @DebugLog
    fun getDecorWidth(activity: Activity): Int {
        // measuredWidth is 0 until the decor view has been measured.
        return activity.window.decorView.measuredWidth
    }

    @DebugLog
    fun setStatusBarColor(activity: Activity, color: Int) {
        // Failures are printed, not rethrown.
        try {
            activity.window.statusBarColor = color
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    @DebugLog
    fun screenshot(activity: Activity): Bitmap {
        val decorView = activity.window.decorView
        decorView.isDrawingCacheEnabled = true
        decorView.buildDrawingCache()
        val bitmap = decorView.drawingCache
        val metrics = DisplayMetrics()

        activity.windowManager.defaultDisplay.getMetrics(metrics)
        // The drawing-cache bitmap is cropped from the top-left to the display's width and height,
        // then the cache is destroyed, so only the cropped bitmap is returned.
        val bitmapCroped = Bitmap.createBitmap(bitmap, 0, 0, metrics.widthPixels, metrics.heightPixels)
        decorView.destroyDrawingCache()
        return bitmapCroped
    }

    @DebugLog
    fun getDecorHeight(activity: Activity): Int {
        return activity.window.decorView.measuredHeight
    }


    /**
     * 判断设备是否是水平
     *
     */
    fun isHorizontalDevice(application: BaseApplication): Boolean {
        val wm = application
                .getSystemService(Context.WINDOW_SERVICE) as WindowManager

        val metric = DisplayMetrics()
        wm.defaultDisplay.getMetrics(metric)
        val height = metric.heightPixels  // 屏幕高度（像素）
        val width = metric.widthPixels  // 屏幕宽度（像素）

        // A square display counts as not horizontal.
        val isHorDevice = width > height

        Logger.i(TAG, "isHorDevice $isHorDevice. height $height, width $width.")
        return isHorDevice
    }

    @DebugLog
    fun getStatusBarHeight(mActivity: Activity): Int {
        // Looks up the platform dimen by name; if it is missing the id is 0 and
        // getDimensionPixelSize throws.
        val resourceId = mActivity.resources.getIdentifier("status_bar_height", "dimen", "android")
        return mActivity.resources.getDimensionPixelSize(resourceId)
    }

    @DebugLog
    fun init(activity: Activity?) {
        // Runs once: later calls, or calls with null, change nothing.
        if (activity != null && !initialized) {
            TimeLogUtil.logTime("ScreenUtil init start")
            displayMetrics = activity.resources.displayMetrics
            widthPixels = displayMetrics!!.widthPixels
            heightPixels = displayMetrics!!.heightPixels
            decorWidth = getDecorWidth(activity)
            decorHeight = getDecorHeight(activity)
            val defaultDisplay = activity.windowManager.defaultDisplay
            val point = Point()
            // getRealSize reports the full display including system decoration, so real sizes can
            // be larger than the metrics sizes.
            defaultDisplay.getRealSize(point)
            realWidth = point.x
            realHeight = point.y
            initialized = true
            TimeLogUtil.logTime("ScreenUtil init end mWidthPixels $widthPixels, mHeightPixels $heightPixels.")
        }
    }

    @DebugLog
    fun getStatusBarHeightFromContext(context: Context): Int {
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return context.resources.getDimensionPixelSize(resourceId)
    }

    fun px2dip(px: Int): Int {
        val scale = displayMetrics!!.density
        // Float division, then adding 0.5 and truncating, rounds to nearest; at density 2.0, 25 px
        // gives 12.5 + 0.5 = 13 dp.
        return (px / scale + 0.5f).toInt()
    }

    @DebugLog
    fun getRealWidthPercent(percent: Float): Int {
        // Truncates; e.g. 0.5 of a real width of 1080 gives 540.
        return (percent * getRealWidth()).toInt()
    }

    @DebugLog
    fun getRealHeight(): Int {
        return realHeight
    }

    @DebugLog
    fun getWidth(): Int {
        return widthPixels
    }

    fun dip2px(dip: Int): Int {
        val scale = displayMetrics!!.density
        // At density 2.0, 10 dip gives 20.5, truncated to 20 px.
        return (dip * scale + 0.5f).toInt()
    }

    @DebugLog
    fun getWidthPercent(percent: Float): Int {
        return (percent * getWidth()).toInt()
    }

    fun dp2px(dip: Int): Int = dip2px(dip)

    // The callers' other names for the screen size.
    fun getScreenWidth(): Int = getWidth()

    fun getScreenHeight(): Int = getHeight()

    fun dp2px(dp: Float): Int = dpToPx(dp)

    fun dpToPx(dp: Float): Int {
        // Same rounding as dip2px for fractional dp; at density 1.5, 1.5 dp gives 2.25 + 0.5 =
        // 2.75, so 2 px.
        val scale = displayMetrics!!.density
        return (dp * scale + 0.5f).toInt()
    }

    @DebugLog
    fun getHeight(): Int {
        return heightPixels
    }

    @DebugLog
    fun getRealWidth(): Int {
        return realWidth
    }

    fun setDisplayMetrics(displayMetrics: DisplayMetrics?) {
        ScreenUtils.displayMetrics = displayMetrics
    }
}
