package tv.athena.util

import android.content.Context

/** The app's package info; of(context).versionName() is its version name ("" when unknown). */
object AppVersion {
    class PackageVersion(private val versionName: String) {
        fun versionName(): String = versionName
    }

    @JvmStatic
    fun of(context: Context): PackageVersion = PackageVersion(
        runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }.getOrNull() ?: ""
    )
}
