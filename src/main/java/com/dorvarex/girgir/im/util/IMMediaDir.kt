package com.dorvarex.girgir.im.util

import java.io.File
import tv.athena.util.AppContextHolder

/** Where IM keeps the images it recompresses before sending. */
object IMMediaDir {
    fun getDirPath(): String {
        val dir = File(AppContextHolder.getContext()!!.cacheDir, "im_media")
        dir.mkdirs()
        return dir.absolutePath
    }
}
