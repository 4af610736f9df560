package com.dorvarex.girgir.videobeauty.utils

import java.io.File

/** Whether an unpacked beauty file can be used: it exists and is not empty. */
object FileChecker {
    @JvmStatic
    fun isValid(path: String?): Boolean {
        if (path.isNullOrEmpty()) return false
        val file = File(path)
        return file.exists() && (if (file.isDirectory) !file.list().isNullOrEmpty() else file.length() > 0)
    }
}
