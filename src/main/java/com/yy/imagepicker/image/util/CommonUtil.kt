/*
 * Converts dp to screen pixels, dropping any fraction: at density 2.75, 10 dp becomes 27.
 */
package com.yy.imagepicker.image.util

import android.content.Context
import android.util.TypedValue

object CommonUtil {
    @JvmStatic
    fun dp2px(context: Context, dp: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics).toInt()
}
