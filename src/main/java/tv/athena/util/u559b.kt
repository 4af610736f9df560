package tv.athena.util

import android.content.Context

/**
 * The app-context holder under the masked name its callers use: the context (忹(), or the field
 * 弐 that [AppContextHolder.init] sets) and whether the build is debuggable (架).
 */
object u559b {
    lateinit var 弐: Context

    @JvmStatic
    fun 忹(): Context = AppContextHolder.appContext

    val 架: Boolean get() = AppContextHolder.isDebuggable
}
