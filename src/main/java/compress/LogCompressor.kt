package compress

import java.io.File
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

/** Packs log files into one zip and unpacks zipped logs (.7z archives cannot be unpacked here). */
class LogCompressor private constructor() {

    /** Unpacks [archive] into [targetDir], flat (entries keep their file names only). */
    fun decompress(archive: File, targetDir: String) {
        if (!archive.name.endsWith(".zip")) throw IOException("cannot unpack ${archive.name}")
        val dir = File(targetDir).apply { mkdirs() }
        ZipInputStream(archive.inputStream().buffered()).use { zip ->
            while (true) {
                val entry = zip.nextEntry ?: break
                if (!entry.isDirectory) {
                    File(dir, File(entry.name).name).outputStream().use { zip.copyTo(it) }
                }
            }
        }
    }

    /**
     * Packs [files] into a new zip in [targetDir]: (0, the zip's path, null), or (an error id, null,
     * why) when it fails.
     */
    fun compressFiles(files: List<File>, level: Int, targetDir: String): Triple<Int?, String?, String?> {
        val target = File(targetDir, "log_${System.currentTimeMillis()}.zip")
        return try {
            ZipOutputStream(target.outputStream().buffered()).use { zip ->
                if (level > 0) zip.setLevel(level)
                files.filter { it.isFile }.forEach { file ->
                    zip.putNextEntry(ZipEntry(file.name))
                    file.inputStream().use { it.copyTo(zip) }
                    zip.closeEntry()
                }
            }
            Triple(0, target.absolutePath, null)
        } catch (e: IOException) {
            target.delete()
            Triple(ERROR_IO, null, e.toString())
        }
    }

    companion object {
        const val ERROR_IO = -1

        private val shared by lazy { LogCompressor() }

        @JvmStatic
        fun getInstance(): LogCompressor = shared
    }
}
