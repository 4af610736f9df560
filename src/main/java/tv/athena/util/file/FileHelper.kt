package tv.athena.util.file

import java.io.File

object FileHelper {
    /** Deletes a file, or a folder with all it holds. True when nothing is left. */
    @JvmStatic
    fun deleteFile(path: String?): Boolean {
        val file = File(path ?: return false)
        return !file.exists() || file.deleteRecursively()
    }
}
