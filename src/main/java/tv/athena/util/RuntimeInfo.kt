package tv.athena.util

import android.content.Context

/** Another name of the app-context holder; [AppContextHolder.init] sets it. */
object RuntimeInfo {
    @get:JvmName("appContextValue")
    lateinit var appContext: Context

    @JvmStatic
    fun getAppContext(): Context = appContext

    val sAppContext: Context get() = appContext

    val packageName: String get() = appContext.packageName
}
