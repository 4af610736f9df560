package tv.athena.util

import android.content.Context

/** Another name of the app-context holder. */
object AppContext {
    fun get(): Context = AppContextHolder.appContext
}
