package tv.athena.http.api

import java.net.InetAddress

/** Resolves host names for the HTTP client. */
interface IDns {
    fun lookup(hostname: String?): List<InetAddress>?
}
