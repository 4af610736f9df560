package com.dorvarex.girgir.framework.util

import android.graphics.Typeface

/** The app's fonts by asset name, loaded once (see [TypefaceCache]). */
object TypefaceUtil {
    @JvmStatic
    fun getTypeface(name: String): Typeface? = TypefaceCache.loadTypeface(name)
}

typealias FontUtil = TypefaceUtil
