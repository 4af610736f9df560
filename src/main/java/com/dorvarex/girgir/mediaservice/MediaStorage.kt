/*
 * Builds paths for recorded audio under a media folder in the app's external cache directory.
 */
package com.dorvarex.girgir.mediaservice

import com.dorvarex.girgir.framework.util.AppContextHolder
import java.io.File

object MediaStorage {

    fun getPcmFilePath(fileName: String): String {
        // The directory already ends with a separator, so "a" yields .../media/a.pcm.
        return "${getMediaDirectory()}$fileName.pcm"
    }

    fun getMediaDirectory(): String {
        return "${AppContextHolder.appContext?.externalCacheDir?.absolutePath}${File.separator}media${File.separator}"
    }

}
