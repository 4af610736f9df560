package com.dorvarex.girgir.framework.util

import android.view.View

/** Margins of a view (see [ViewLayoutUtils]). */
object ViewUtil {
    @JvmStatic
    fun setMargins(view: View?, left: Int, top: Int, right: Int, bottom: Int) =
        ViewLayoutUtils.setMargins(view, left, top, right, bottom)
}
