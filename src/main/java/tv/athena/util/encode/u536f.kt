package tv.athena.util.encode

import tv.athena.util.crypto.MD5Utils

/** Encoding helpers of the athena util; 尐 is the MD5 of a text as lower-case hex. */
object u536f {
    @JvmStatic
    fun 尐(text: String?): String = MD5Utils.getMD5String(text)
}
