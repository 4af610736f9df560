package com.dorvarex.girgir.framework.util

import android.text.TextUtils
import android.view.View
import java.util.Locale

/** Whether the device's language is written right to left. */
object RtlUtils {
    @JvmStatic
    fun isRtl(): Boolean =
        TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL
}

typealias RtlUtil = RtlUtils
