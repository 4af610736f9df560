package tv.athena.util.encode

import java.security.MessageDigest

/** Digests: 尐 gives the MD5 of a text as 32 lower-case hex digits. */
object u536f {
    @JvmStatic
    fun 尐(text: String?): String {
        val digest = MessageDigest.getInstance("MD5").digest((text ?: "").toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { "%02x".format(it) }
    }
}
