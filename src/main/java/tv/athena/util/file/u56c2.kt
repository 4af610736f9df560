package tv.athena.util.file

import java.io.File

/** File helpers under the masked name their callers use: 卸 is the instance, 尐 deletes a file. */
class u56c2 {
    fun 尐(path: String?): Boolean {
        if (path.isNullOrEmpty()) return false
        val file = File(path)
        return file.exists() && file.delete()
    }

    companion object {
        @JvmField
        val 卸 = u56c2()
    }
}
