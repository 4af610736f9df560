/*
 * Runs the recommended-list screens against a JDK HttpServer on a free localhost port. The HTTP
 * service is pointed at it through the BaseUrlRedirect system property. The server picks its reply
 * by the X-TC-Action header and records the action, the body and the first value of each header,
 * so tests can check both the screens and what was sent. The first test walks from list to detail
 * to play. The second rebuilds the TC3-HMAC-SHA256 Authorization header from the recorded request
 * and compares the two.
 */
package com.dorvarex.girgir.music

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvarex.girgir.blinddate.music.api.IRoomMusicPlayApi
import com.dorvarex.girgir.txmusic.RecommendMusicListActivity
import com.dorvarex.girgir.txmusic.RecommendMusicListDetailActivity
import com.dorvarex.girgir.waitFor
import com.jxinsurance.tcqianshou.R
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.TimeZone
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.athena.core.axis.Axis
import tv.athena.http.HttpInterceptors
import tv.athena.http.api.IHttpService

/**
 * The recommended play lists and a list's songs come from the music library's cloud API (here a
 * local server), each request signed TC3-HMAC-SHA256; a song taps to play through the player stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class RecommendMusicListTest {
    private lateinit var server: HttpServer
    /**
     * Synchronised because the server's handler thread appends while the test thread reads. Each
     * entry holds the action, the body text and each header's first value.
     */
    private val received = Collections.synchronizedList(ArrayList<Triple<String, String, Map<String, String>>>())

    /**
     * Replies keyed by action. An action not listed here gets an empty body, which the handler
     * answers with 404.
     */
    private val answers = mapOf(
        "DescribeKTVPlaylists" to """{"Response":{"PlaylistBaseInfoSet":[{"PlaylistId":"p1","Title":"Hits","Description":"top","MusicNum":2}],"TotalCount":1}}""",
        "DescribeKTVPlaylistDetail" to """{"Response":{"KTVMusicInfoSet":[{"MusicId":"m1","Name":"Song A","SingerSet":["X"],"Duration":200},{"MusicId":"m2","Name":"Song B","SingerSet":[],"Duration":180}]}}""",
        "DescribeKTVMusicDetail" to """{"Response":{"PlayToken":"token","LyricsUrl":""}}"""
    )

    @Before
    fun setUp() {
        server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        server.createContext("/") { exchange ->
            val action = exchange.requestHeaders.getFirst("X-TC-Action") ?: ""
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            received += Triple(action, body, exchange.requestHeaders.mapValues { it.value.first() })
            val bytes = (answers[action] ?: "").toByteArray()
            // A length of -1 tells HttpServer there is no body, while a non-empty reply declares
            // its exact byte count. Writing the empty array and closing the stream then ends the
            // exchange.
            exchange.sendResponseHeaders(if (bytes.isEmpty()) 404 else 200, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        // The property is set first and config().apply() follows, so the redirect is in place
        // before any screen sends a request. tearDown clears the property again.
        System.setProperty(HttpInterceptors.BaseUrlRedirect.PROPERTY, "http://localhost:${server.address.port}")
        Axis.getService(IHttpService::class.java)!!.config().apply()
    }

    @After
    fun tearDown() {
        // The ?. skips the stop when Axis has no such service.
        Axis.getService(IRoomMusicPlayApi::class.java)?.stopPlayingMusic()
        System.clearProperty(HttpInterceptors.BaseUrlRedirect.PROPERTY)
        server.stop(0)
    }

    /**
     * Lays the list out at 1080 by 1920 so its rows exist, then reads the text of the view with
     * the given id from each row.
     */
    private fun RecyclerView.texts(id: Int): List<String> {
        measure(0, 0); layout(0, 0, 1080, 1920)
        return (0 until childCount).map { getChildAt(it).findViewById<TextView>(id).text.toString() }
    }

    @Test
    fun recommendedListsOpenTheirSongsWhichPlay() {
        val lists = Robolectric.buildActivity(RecommendMusicListActivity::class.java).setup().get()
        val rv = lists.findViewById<RecyclerView>(R.id.rv_music)
        assertTrue("timed out: the play lists", waitFor { rv.adapter?.itemCount == 1 })
        assertEquals(listOf("Hits"), rv.texts(R.id.tv_song_name))

        rv.getChildAt(0).performClick()
        // Robolectric records the started intent instead of launching it. The detail screen is
        // then built from a copy of that intent.
        val intent = shadowOf(lists).nextStartedActivity
        assertEquals("p1", intent.getStringExtra("playlistId"))

        val detail = Robolectric.buildActivity(RecommendMusicListDetailActivity::class.java, Intent(intent)).setup().get()
        val songs = detail.findViewById<RecyclerView>(R.id.rv_music)
        assertTrue("timed out: the songs", waitFor { songs.adapter?.itemCount == 2 })
        assertEquals(listOf("Song A", "Song B"), songs.texts(R.id.tv_song_name))
        // Song A's singer set is ["X"], so its row's singer text carries X. Song B has an empty
        // set, and its row is not checked.
        assertEquals("演唱者：X", songs.texts(R.id.tv_song_upload_nick)[0])

        songs.getChildAt(0).performClick()
        assertTrue("timed out: playing", waitFor { Axis.getService(IRoomMusicPlayApi::class.java)!!.isMusicPlaying })
        // The tap must have asked DescribeKTVMusicDetail for m1, found by substring in the JSON
        // body.
        assertTrue(received.any { it.first == "DescribeKTVMusicDetail" && it.second.contains("\"MusicId\":\"m1\"") })
    }

    @Test
    fun theRequestIsSignedOverItsBody() {
        Robolectric.buildActivity(RecommendMusicListActivity::class.java).setup()
        assertTrue("timed out: the request", waitFor { received.isNotEmpty() })
        val (_, body, headers) = received[0]
        // The first request must list with offset 0 and limit 10, and its body must match this
        // text exactly, because the signature hashes these bytes.
        assertEquals("""{"Offset":0,"Limit":10}""", body)

        // HttpServer normalises header names to an upper-case first letter with the rest lower
        // case, hence the keys "X-tc-timestamp" and "Content-type".
        val timestamp = headers.getValue("X-tc-timestamp")
        // The date in the credential scope is the UTC day of the timestamp, which is in seconds.
        // For example, 86400 gives 1970-01-02.
        val date = SimpleDateFormat("yyyy-MM-dd").apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(timestamp.toLong() * 1000))
        fun sha(s: String) = MessageDigest.getInstance("SHA-256").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }
        fun hmac(k: ByteArray, s: String) = Mac.getInstance("HmacSHA256").run { init(SecretKeySpec(k, "HmacSHA256")); doFinal(s.toByteArray()) }
        // The canonical request is the method POST, the path /, an empty query and the two signed
        // headers in lower case, each ending in a newline. Then come a blank line, the
        // signed-header list and the body's SHA-256 in hex.
        val canonical = "POST\n/\n\ncontent-type:application/json; charset=utf-8\nhost:ame.tencentcloudapi.com\n\ncontent-type;host\n${sha(body)}"
        // The string to sign joins the algorithm, the timestamp, the scope made of the date, the
        // service ame and tc3_request, and the canonical request's hash.
        val toSign = "TC3-HMAC-SHA256\n$timestamp\n$date/ame/tc3_request\n${sha(canonical)}"
        // The signing key comes from a chain of HMACs: the secret string signs the date, that
        // result signs "ame", and that signs "tc3_request". One more HMAC over the string to sign,
        // in lower-case hex, is the expected signature.
        val key = hmac(hmac(hmac("TC3YOUR_SECRET_KEY".toByteArray(), date), "ame"), "tc3_request")
        val signature = hmac(key, toSign).joinToString("") { "%02x".format(it) }
        assertEquals(
            "TC3-HMAC-SHA256 Credential=YOUR_SECRET_ID/$date/ame/tc3_request, SignedHeaders=content-type;host, Signature=$signature",
            headers.getValue("Authorization")
        )
        assertEquals("application/json; charset=utf-8", headers.getValue("Content-type"))
    }
}
