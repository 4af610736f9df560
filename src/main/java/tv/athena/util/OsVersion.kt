package tv.athena.util

import android.os.Build

/** The device's OS version ("" when unknown). */
object OsVersion {
    @JvmStatic
    fun versionName(): String = Build.VERSION.RELEASE ?: ""
}
