/*
 * Forwards resource and context look-ups to AppContextHolder, so callers in this module need no
 * Context of their own; ResourceValues is another name for the same object.
 */
package com.dorvarex.girgir.commonresource.util

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import com.dorvarex.girgir.framework.util.AppContextHolder

/** Resource look-ups for the common-resource module; the same as AppContextHolder's helper. */
object ResourceUtil {
    /**
     * Each call forwards unchanged, so its results and failures are those of AppContextHolder.
     */
    @JvmStatic
    fun getString(resId: Int): String = AppContextHolder.getString(resId)

    @JvmStatic
    fun getDrawable(resId: Int): Drawable? = AppContextHolder.getDrawable(resId)

    @JvmStatic
    fun getColor(resId: Int): Int = AppContextHolder.getColor(resId)

    @JvmStatic
    fun getAppContext(): Context = AppContextHolder.getAppContext()

    @JvmStatic
    fun getResources(): Resources = AppContextHolder.getResources()
}

typealias ResourceValues = ResourceUtil
