package tv.athena.util

import android.content.Context

/** The app's package info; 架(context).尐() is its version name ("" when unknown). */
object u5b85 {
    class PackageVersion(private val versionName: String) {
        fun 尐(): String = versionName
    }

    @JvmStatic
    fun 架(context: Context): PackageVersion = PackageVersion(
        runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }.getOrNull() ?: ""
    )
}
