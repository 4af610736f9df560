/*
 * Streams the file through an MD5 digest in 8 KB chunks, so a large file is never held whole in
 * memory.
 */
package tv.athena.util.encode

/** The MD5 of a file's bytes, as lower-case hex. */
object MD5FileUtils {
    @JvmStatic
    fun getFileMD5String(file: java.io.File): String {
        val digest = java.security.MessageDigest.getInstance("MD5")
        file.inputStream().use { input ->
            val buffer = ByteArray(8192)
            while (true) {
                val read = input.read(buffer)
                // read gives -1 at end of file.
                if (read < 0) break
                digest.update(buffer, 0, read)
            }
        }
        return digest.digest().joinToString("") { "%02x".format(it) }
    }
}
