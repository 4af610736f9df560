package tv.athena.http

import java.net.InetAddress
import java.net.UnknownHostException
import okhttp3.Dns
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Response
import tv.athena.http.api.IDns

/** The OkHttp interceptors and resolver the HTTP service's settings turn into. */
object HttpInterceptors {

    /** The app's resolver; a host it cannot resolve is an UnknownHostException. */
    class DnsWrapper(private val dns: IDns) : Dns {
        override fun lookup(hostname: String): List<InetAddress> {
            val addresses = dns.lookup(hostname)
            if (addresses.isNullOrEmpty()) throw UnknownHostException(hostname)
            return addresses
        }
    }

    /** Tries a request that threw or got a 5xx answer again, up to [retryCount] more times. */
    class RetryInterceptor(private val retryCount: Int) : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            var attempt = 0
            while (true) {
                try {
                    val response = chain.proceed(chain.request())
                    if (response.code() < 500 || attempt >= retryCount) return response
                    response.close()
                } catch (e: java.io.IOException) {
                    if (attempt >= retryCount) throw e
                }
                attempt++
            }
        }
    }

    /** Lets answers be cached for [maxAge] seconds. */
    class CacheInterceptor(private val maxAge: Long) : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response =
            chain.proceed(chain.request()).newBuilder()
                .removeHeader("Pragma")
                .header("Cache-Control", "public, max-age=$maxAge")
                .build()
    }

    /** Accepts a cached answer up to [maxAge] seconds old. */
    class CacheControlInterceptor(private val maxAge: Long) : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response =
            chain.proceed(chain.request().newBuilder().header("Cache-Control", "max-stale=$maxAge").build())
    }

    /**
     * Points every request at the host of the run's setting (system property "girgir.http.base" or
     * environment variable GIRGIR_HTTP_BASE, e.g. http://localhost:8080), keeping path and query.
     * Without the setting requests go where they name.
     */
    object BaseUrlRedirect : Interceptor {
        const val PROPERTY = "girgir.http.base"
        const val ENV = "GIRGIR_HTTP_BASE"

        private fun base(): HttpUrl? =
            (System.getProperty(PROPERTY) ?: System.getenv(ENV))?.takeIf { it.isNotEmpty() }?.let { HttpUrl.parse(it) }

        override fun intercept(chain: Interceptor.Chain): Response {
            val base = base() ?: return chain.proceed(chain.request())
            val request = chain.request()
            val url = request.url().newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build()
            return chain.proceed(request.newBuilder().url(url).build())
        }
    }
}
