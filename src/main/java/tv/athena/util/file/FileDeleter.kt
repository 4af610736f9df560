package tv.athena.util.file

import java.io.File

/** Deletes files: [instance] is the shared one, [delete] deletes the file at a path. */
class FileDeleter {
    fun delete(path: String?): Boolean {
        if (path.isNullOrEmpty()) return false
        val file = File(path)
        return file.exists() && file.delete()
    }

    companion object {
        @JvmField
        val instance = FileDeleter()
    }
}
