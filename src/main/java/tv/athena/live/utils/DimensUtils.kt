package tv.athena.live.utils

import android.content.Context
import android.content.res.Resources

/**
 * Sizes in dp turned into pixels on this device, and the status bar's height.
 */
object DimensUtils {
    @JvmStatic
    fun dp2px(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    @JvmStatic
    fun dp2px(dp: Int): Int = dp2px(dp.toFloat())

    /** The status bar's height in pixels, or 0 when the system names none. */
    @JvmStatic
    fun getStatusBarHeight(context: Context?): Int {
        val res = context?.resources ?: Resources.getSystem()
        val id = res.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) res.getDimensionPixelSize(id) else 0
    }
}
