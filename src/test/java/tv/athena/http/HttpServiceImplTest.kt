/*
 * Runs a JDK HttpServer on a free local port and points the HTTP service at it through the
 * BaseUrlRedirect system property. Calls whose URLs name another host therefore land locally, with
 * their paths and queries intact. setUp also adds an interceptor that sets the X-Test header. The
 * server's handler records each request in seen as its URI plus that header, and the tests compare
 * against those entries. Other tests read the client's timeout by reflection and write a
 * ProgressRequestBody twice.
 */
package tv.athena.http

import app.axis.AxisServices
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.athena.http.api.IHttpService
import tv.athena.http.api.IRequest
import tv.athena.http.api.IRequestInterceptor
import tv.athena.http.api.annotations.GET
import tv.athena.http.api.annotations.Query
import tv.athena.http.api.annotations.Url

/**
 * An annotated service interface called through the HTTP service reaches the host the run's
 * setting names, with its query and the interceptors' headers, and its JSON answer is decoded.
 */
@RunWith(RobolectricTestRunner::class)
class HttpServiceImplTest {

    class Answer(val code: Int = -1, val name: String? = null)

    interface Api {
        @GET
        fun fetch(@Url url: String, @Query("uid") uid: Long): Deferred<Answer>

        @GET
        fun search(@Url url: String, @Query("q") q: String): Deferred<Answer>
    }

    private lateinit var server: HttpServer
    /**
     * One entry per request, in the form "<URI> <X-Test value>", for example "/user?uid=42 yes".
     */
    private val seen = mutableListOf<String>()

    @Before
    fun setUp() {
        server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        server.createContext("/") { exchange ->
            seen += "${exchange.requestURI} ${exchange.requestHeaders.getFirst("X-Test")}"
            // Only /user has a body; any other path gets a 404 with length -1, which tells
            // HttpServer that no body follows.
            val body = if (exchange.requestURI.path == "/user") """{"code":0,"name":"ann"}""" else ""
            val bytes = body.toByteArray()
            exchange.sendResponseHeaders(if (body.isEmpty()) 404 else 200, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        // The property named by BaseUrlRedirect. While it is set, the tests' calls reach the local
        // server even though their URLs name another host; tearDown clears it.
        System.setProperty(HttpInterceptors.BaseUrlRedirect.PROPERTY, "http://localhost:${server.address.port}")
        AxisServices.getService(IHttpService::class.java)!!.config()
            .addRequestInterceptor(object : IRequestInterceptor {
                override fun intercept(iRequest: IRequest<*>): Boolean {
                    // Every request gets X-Test: yes, which is why each entry in seen ends in
                    // "yes".
                    iRequest.addHeaders(mapOf("X-Test" to "yes"))
                    return true
                }
            })
            .apply()
    }

    @After
    fun tearDown() {
        System.clearProperty(HttpInterceptors.BaseUrlRedirect.PROPERTY)
        server.stop(0)
    }

    @Test
    fun annotatedCallReachesTheSetHostAndIsDecoded() {
        val api = AxisServices.getService(IHttpService::class.java)!!.create(Api::class.java)

        // withTimeout bounds the await at 10 s, so a lost answer fails the test instead of hanging
        // it.
        val answer = runBlocking { withTimeout(10_000) { api.fetch("https://api.example.com/user", 42).await() } }

        assertEquals(0, answer.code)
        assertEquals("ann", answer.name)
        // The path and the query from the URL reach the server unchanged; only the host is
        // swapped.
        assertEquals(listOf("/user?uid=42 yes"), seen)
    }

    @Test(expected = tv.athena.http.exception.HttpException::class)
    fun non2xxAnswerFailsTheCall() {
        val api = AxisServices.getService(IHttpService::class.java)!!.create(Api::class.java)

        // The server answers 404 for /missing, and the awaited call must throw HttpException.
        runBlocking { withTimeout(10_000) { api.fetch("https://api.example.com/missing", 1).await() } }
    }

    @Test
    fun aQueryValueIsSentEncoded() {
        val api = AxisServices.getService(IHttpService::class.java)!!.create(Api::class.java)

        runBlocking { withTimeout(10_000) { api.search("https://api.example.com/user", "a&b=c d").await() } }

        // The & and = are percent-encoded and the space becomes +, so "a&b=c d" arrives as one q
        // value instead of splitting into extra parameters.
        assertEquals(listOf("/user?q=a%26b%3Dc+d yes"), seen)
    }

    @Test
    fun aServiceProxyCanBeKeptInASet() {
        val api = AxisServices.getService(IHttpService::class.java)!!.create(Api::class.java)

        // Putting the proxy in a hash set calls its hashCode and equals, and toString must also
        // return text.
        val services = hashSetOf(api)

        assertTrue(api in services)
        assertTrue(api.toString().isNotEmpty())
    }

    @Test
    fun connectTimeoutKeepsItsUnit() {
        AxisServices.getService(IHttpService::class.java)!!.config().setConnectTimeout(3000, TimeUnit.MILLISECONDS).apply()

        // okHttpClient is read by reflection as a static field (get(null)); the 3000 ms must come
        // back as 3000, not rescaled to another unit.
        val field = HttpManager::class.java.getDeclaredField("okHttpClient").apply { isAccessible = true }
        assertEquals(3000, (field.get(null) as OkHttpClient).connectTimeoutMillis())
    }

    @Test
    fun aProgressBodyWrittenAgainFillsTheNewSink() {
        val body = ProgressRequestBody(RequestBody.create(MediaType.parse("text/plain"), "hello"), null)
        body.writeTo(Buffer())

        val second = Buffer()
        // The same body written to a second sink must again give the full "hello".
        body.writeTo(second)
        assertEquals("hello", second.readUtf8())
    }
}
