package net.weltevo.common

object UriUtils {
    /** Lower-cases the scheme and host and drops a trailing slash, so equal routes compare equal. */
    @JvmStatic
    fun normalize(schemeHostPath: String): String {
        val split = schemeHostPath.indexOf("://")
        val head = if (split < 0) "" else schemeHostPath.substring(0, split + 3)
        val rest = schemeHostPath.substring(head.length)
        val slash = rest.indexOf('/')
        val host = if (slash < 0) rest else rest.substring(0, slash)
        val path = if (slash < 0) "" else rest.substring(slash)
        return (head + host).lowercase() + path.trimEnd('/')
    }
}
