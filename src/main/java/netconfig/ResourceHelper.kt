package netconfig

import java.net.InetAddress
import java.net.UnknownHostException

/**
 * The app's host resolver once privacy is agreed (GSLB): [init] readies it, [lookup] answers a
 * host's addresses, keeping each answer for the next lookup of that host.
 */
object ResourceHelper {

    private val cache = java.util.concurrent.ConcurrentHashMap<String, List<InetAddress>>()

    @Volatile
    var initialized = false
        private set

    @JvmStatic
    fun init() {
        initialized = true
    }

    @JvmStatic
    @Throws(UnknownHostException::class)
    fun lookup(hostname: String?): List<InetAddress>? {
        val host = hostname ?: throw UnknownHostException("hostname == null")
        cache[host]?.let { return it }
        return InetAddress.getAllByName(host).toList().also { cache[host] = it }
    }
}
