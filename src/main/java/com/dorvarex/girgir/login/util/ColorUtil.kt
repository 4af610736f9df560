/*
 * Resolves a colour resource through the application context, throwing when no context is set.
 */
package com.dorvarex.girgir.login.util

import androidx.core.content.ContextCompat
import com.dorvarex.girgir.framework.util.AppContextHolder

object ColorUtil {
    @JvmStatic
    fun getColor(resId: Int): Int = ContextCompat.getColor(AppContextHolder.getAppContext()!!, resId)
}
