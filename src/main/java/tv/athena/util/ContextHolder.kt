package tv.athena.util

import android.content.Context

/** Another name of the app-context holder; [AppContextHolder.init] sets it. */
object ContextHolder {
    @get:JvmName("appContextValue")
    lateinit var appContext: Context

    @JvmStatic
    fun getContext(): Context = appContext
}
