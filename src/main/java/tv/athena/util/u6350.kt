package tv.athena.util

import android.os.Build

/** The device's OS version under the masked name its caller uses. */
object u6350 {
    @JvmStatic
    fun 忹(): String = Build.VERSION.RELEASE ?: ""
}
