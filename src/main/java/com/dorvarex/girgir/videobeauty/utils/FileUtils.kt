package com.dorvarex.girgir.videobeauty.utils

import java.io.File

/**
 * File helpers of the beauty files. A copied file counts as present only once it was marked
 * completed, so a copy cut off half way is done again.
 */
object FileUtils {

    private const val COMPLETED_SUFFIX = ".completed"

    @JvmStatic
    fun exists(path: String?): Boolean =
        !path.isNullOrEmpty() && File(path).exists() && File(path + COMPLETED_SUFFIX).exists()

    @JvmStatic
    fun markCompleted(path: String?) {
        if (path.isNullOrEmpty()) return
        File(path + COMPLETED_SUFFIX).createNewFile()
    }

    /**
     * Cleans an unpacked folder, which stays in use as the file's path: removes the archive's
     * metadata folder (__MACOSX) that zips made on a Mac carry.
     */
    @JvmStatic
    fun deleteDir(path: String?): Boolean = !path.isNullOrEmpty() && File(path, "__MACOSX").deleteRecursively()
}
