package tv.athena.util

import android.content.Context
import java.io.File

object FileHelper {
    /** The app's cache folder, external when there is one. */
    @JvmStatic
    fun getCachePath(context: Context?): File? = context?.let { it.externalCacheDir ?: it.cacheDir }
}
