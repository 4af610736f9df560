/*
 * Process-wide holder for an application Context set by init. While no context is set, getColor
 * falls back to a fixed color and getString to an empty string.
 */
package com.dorvarex.girgir.ktv.utils

import android.content.Context
import android.graphics.Color

class AppContext {

    companion object {

        @JvmStatic
        var context: Context? = null

        fun init(application: Context) {
            context = application
        }

        @JvmStatic
        fun getColor(resId: Int): Int {
            return context?.let {
                it.resources?.getColor(resId)
            } ?: Color.parseColor("#ff1d1d1d")
        }

        @JvmStatic
        fun getString(resId: Int): String {
            return context?.getString(resId) ?: ""
        }

    }
}
