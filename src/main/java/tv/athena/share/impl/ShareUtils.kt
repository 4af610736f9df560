package tv.athena.share.impl

import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import java.io.File

/** Small helpers of the share module: manifest meta-data and file uris. */
object ShareUtils {
    /** The string meta-data [key] of the app's manifest, or [default] when it is missing. */
    fun getMetaData(context: Context, key: String, default: String): String {
        return try {
            val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            info.metaData?.get(key)?.toString() ?: default
        } catch (e: Exception) {
            default
        }
    }

    val uriHelper = UriHelper()

    class UriHelper {
        /** The local file a file:// uri names; null for other schemes. */
        fun toFile(uri: Uri): File? = if (uri.scheme == "file" && uri.path != null) File(uri.path!!) else null
    }
}
