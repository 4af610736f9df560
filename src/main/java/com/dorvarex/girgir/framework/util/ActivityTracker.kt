package com.dorvarex.girgir.framework.util

import android.app.Activity
import android.content.Context

/** The app's activity on top, as [AppManager] tracks them. */
object ActivityTracker {
    @JvmStatic
    fun getCurrentActivity(): Activity? = AppManager.getNotDestroyedTopActivity()

    @JvmStatic
    fun current(): Activity? = getCurrentActivity()

    @JvmStatic
    fun currentActivity(): Activity? = getCurrentActivity()

    @JvmStatic
    fun getContext(): Context = AppContextHolder.getAppContext()

    @JvmStatic
    fun getApplicationContext(): Context = AppContextHolder.getAppContext()

    /** Whether one of the app's activities is on screen. */
    @JvmStatic
    fun isForeground(): Boolean = !AppManager.isBackground()
}
