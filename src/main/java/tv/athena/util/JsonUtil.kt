package tv.athena.util

import android.content.Context
import android.content.pm.PackageManager

object JsonUtil {
    /** What the manifest's meta-data says of the build: its distribution channel. */
    class MetaData(private val channel: String) {
        fun getChannel(): String = channel
    }

    /** Reads the "CHANNEL" meta-data of the application ("" without one). */
    @JvmStatic
    fun getMetaData(context: Context): MetaData {
        val info = try {
            context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
        return MetaData(info?.metaData?.get("CHANNEL")?.toString() ?: "")
    }
}
