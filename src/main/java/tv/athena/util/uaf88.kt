package tv.athena.util

import android.content.Context

/** The app context under the masked name its callers use (嚀). */
object uaf88 {
    @JvmStatic
    fun 嚀(): Context = AppContextHolder.sAppContext
}
