package tv.athena.util

import android.content.Context
import java.io.File

/** Where the app keeps its files. */
object FileHelper {
    /** The app's cache folder (external when there is one). */
    fun getCachePath(context: Context?): File? = context?.let { it.externalCacheDir ?: it.cacheDir }
}
