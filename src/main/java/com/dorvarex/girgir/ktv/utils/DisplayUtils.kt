/*
 * Converts dp to pixels and reads the screen height, using the app context's display metrics when
 * set and the system metrics otherwise.
 */
package com.dorvarex.girgir.ktv.utils

import android.content.res.Resources

object DisplayUtils {

    fun dpToPx(dpValue: Float): Int {
        val scale = AppContext.context?.let {
            it.resources.displayMetrics.density
        } ?: Resources.getSystem().displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.75 gives
        // 27.5 + 0.5, truncated to 28.
        return (dpValue * scale + 0.5f).toInt()
    }

    fun getScreenHeight() : Int {
        return AppContext.context?.let {
            it.resources?.displayMetrics?.heightPixels
        }?: Resources.getSystem().displayMetrics.heightPixels
    }


}
