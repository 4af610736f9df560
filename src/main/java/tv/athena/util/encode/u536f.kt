package tv.athena.util.encode

import tv.athena.util.crypto.MD5Utils

/** Encoding helpers of the athena util; 尐 is the MD5 of a text, 弐 that of a file's bytes, as lower-case hex. */
object u536f {
    @JvmStatic
    fun 尐(text: String?): String = MD5Utils.getMD5String(text)

    @JvmStatic
    fun 弐(file: java.io.File): String {
        val digest = java.security.MessageDigest.getInstance("MD5")
        file.inputStream().use { input ->
            val buffer = ByteArray(8192)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                digest.update(buffer, 0, read)
            }
        }
        return digest.digest().joinToString("") { "%02x".format(it) }
    }
}
