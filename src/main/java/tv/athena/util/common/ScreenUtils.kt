/*
 * Reads the screen's pixel size from the system resources' display metrics, needing no context.
 */
package tv.athena.util.common

import android.content.res.Resources

/** The screen's size in pixels. */
object ScreenUtils {
    @JvmStatic fun getScreenWidth(): Int = Resources.getSystem().displayMetrics.widthPixels
    @JvmStatic fun getScreenHeight(): Int = Resources.getSystem().displayMetrics.heightPixels
}
