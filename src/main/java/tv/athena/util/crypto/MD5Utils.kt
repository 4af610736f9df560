package tv.athena.util.crypto

import java.security.MessageDigest

object MD5Utils {
    /** The MD5 of the text's UTF-8 bytes, 32 lower-case hex digits. */
    @JvmStatic
    fun getMD5String(text: String?): String =
        MessageDigest.getInstance("MD5").digest((text ?: "").toByteArray()).joinToString("") { "%02x".format(it) }
}
