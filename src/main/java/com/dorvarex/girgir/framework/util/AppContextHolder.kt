package com.dorvarex.girgir.framework.util

import android.app.Application
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable

/**
 * Process-wide holder for the application context; init must run before the helpers below return
 * real resources.
 */
class AppContextHolder {

    companion object ResourceHelper {

        private var appContext: Context? = null

        fun init(application: Application) {
            appContext = application
        }

        @JvmStatic
        fun currentContext(): Context? = appContext

        /**
         * Before init these fall back instead of throwing: empty text, an opaque dark grey colour,
         * 0f dimension, null drawable.
         */
        @JvmStatic
        fun getString(resId: Int): String {
            return currentContext()?.getString(resId) ?: ""
        }

        @JvmStatic
        fun getColor(resId: Int): Int {
            return currentContext()?.resources?.getColor(resId) ?: Color.parseColor("#ff1d1d1d")
        }

        @JvmStatic
        fun getDimension(resId: Int): Float {
            return currentContext()?.resources?.getDimension(resId) ?: 0f
        }

        @JvmStatic
        fun getDrawable(resId: Int): Drawable? {
            return currentContext()?.resources?.getDrawable(
                resId
            )
        }

    }
}
