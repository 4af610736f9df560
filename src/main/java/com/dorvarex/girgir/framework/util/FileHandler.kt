package com.dorvarex.girgir.framework.util

import android.content.Context
import java.io.File

/** Folders of the app's own storage. */
object FileHandler {
    /** [dir] under the app's external cache folder, or its internal one when there is none. */
    @JvmStatic
    fun getCacheFile(context: Context, dir: String): File? {
        val root = context.externalCacheDir ?: context.cacheDir ?: return null
        return File(root, dir)
    }
}
