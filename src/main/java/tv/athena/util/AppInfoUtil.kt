package tv.athena.util

import android.content.Context
import android.os.Build

/**
 * The installed app's version, as the package manager reports it.
 */
object AppInfoUtil {

    class AppInfo(private val name: String, private val code: Long) {
        fun versionName(): String = name
        fun versionCode(): Long = code
    }

    /** An app the package manager does not know (or a null context) reads as version "" / 0. */
    @JvmStatic
    fun getAppInfo(context: Context?): AppInfo {
        return try {
            val info = context!!.packageManager.getPackageInfo(context.packageName, 0)
            @Suppress("DEPRECATION")
            val code = if (Build.VERSION.SDK_INT >= 28) info.longVersionCode else info.versionCode.toLong()
            AppInfo(info.versionName ?: "", code)
        } catch (e: Exception) {
            AppInfo("", 0L)
        }
    }
}
