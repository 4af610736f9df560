package com.dorvarex.girgir.txmusic.service

import java.nio.charset.Charset
import java.security.MessageDigest
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/** The hashes of the cloud API's TC3-HMAC-SHA256 request signature. */
object TencentCloudSigner {
    fun charset(): Charset = Charsets.UTF_8

    /** SHA-256 of [s], as lowercase hex. */
    fun hashHex(s: String): String = toHex(MessageDigest.getInstance("SHA-256").digest(s.toByteArray(charset()))).lowercase()

    /** HMAC-SHA256 of [msg] under [key]. */
    fun hmac(key: ByteArray, msg: String): ByteArray {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(key, "HmacSHA256"))
        return mac.doFinal(msg.toByteArray(charset()))
    }

    fun toHex(bytes: ByteArray): String = bytes.joinToString("") { "%02X".format(it) }
}
