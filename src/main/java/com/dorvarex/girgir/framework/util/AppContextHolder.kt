package com.dorvarex.girgir.framework.util

import android.app.Application
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.Drawable

/**
 * Process-wide holder for the application context; init must run before the helpers below return
 * real resources.
 */
class AppContextHolder {

    companion object ResourceHelper {

        @JvmField
        var appContext: Context? = null

        /** Whether this is a debug build; set by the app at start. */
        @JvmField
        var isDebug: Boolean = false

        fun init(application: Application) {
            appContext = application
        }

        /** The holder itself, for callers that hand it around. */
        @JvmStatic
        val resourceHelper: ResourceHelper
            get() = this

        /**
         * The application context. Before init it is taken from the running process's
         * Application, which is there once Android has created it.
         */
        @JvmStatic
        fun currentContext(): Context? {
            if (appContext == null) {
                appContext = runCatching {
                    Class.forName("android.app.ActivityThread").getMethod("currentApplication")
                        .invoke(null) as Context?
                }.getOrNull()
            }
            return appContext
        }

        @JvmStatic
        fun getAppContext(): Context = currentContext()!!

        @JvmStatic
        fun getContext(): Context? = currentContext()

        @JvmStatic
        fun getStringRes(resId: Int): String = getString(resId)

        @JvmStatic
        val instance: ResourceHelper
            get() = this

        @JvmStatic
        fun getResources(): Resources = getAppContext().resources

        /** Ids are used as they are; the numeric ids in the code keep their values. */
        @JvmStatic
        fun getViewId(id: Int): Int = id

        @JvmStatic
        fun getId(id: Int): Int = id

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
