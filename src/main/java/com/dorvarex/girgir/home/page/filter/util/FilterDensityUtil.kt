package com.dorvarex.girgir.home.page.filter.util

import android.content.Context
import android.util.TypedValue

/** dp to pixels for the home lists' sizes. */
object FilterDensityUtil {
    fun dpToPx(context: Context?, dp: Float): Int {
        val metrics = context?.resources?.displayMetrics ?: return dp.toInt()
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics).toInt()
    }
}
