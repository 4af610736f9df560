/*
 * Serves one lyrics body from a JDK HttpServer on localhost and downloads it through the
 * file-transfer service. A LyricsDownloadCallback reports a state and a reader. download polls
 * until a state arrives or five seconds pass, so with no callback a test gets nulls instead of
 * hanging.
 */
package com.dorvarex.girgir.music

import android.os.Looper
import com.dorvarex.girgir.LyricsDownloadCallback
import com.dorvarex.girgir.ktv.LyricsDownloadState
import com.dorvarex.girgir.ktv.components.player.lrc.LyricsReader
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.athena.core.axis.Axis
import tv.athena.filetransfer.api.DownloadInfo
import tv.athena.filetransfer.api.IFileTransferService

/** A song's lyrics are downloaded over the file-transfer service and read into the lyrics reader; a missing file fails. */
@RunWith(RobolectricTestRunner::class)
class LyricsDownloadTest {
    private lateinit var server: HttpServer

    @Before
    fun setUp() {
        // Port 0 lets the system choose a free port, and download reads it back from
        // server.address. Only /lrc/7.lrc has a context, so another path such as /lrc/missing.lrc
        // gets HttpServer's 404.
        server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        server.createContext("/lrc/7.lrc") { exchange ->
            val body = "[00:01.50]first line\n[00:04.00][00:09.00]chorus\n".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
    }

    @After
    fun tearDown() = server.stop(0)

    private fun download(path: String): Pair<LyricsDownloadState?, LyricsReader?> {
        // Each call downloads into a new temporary directory, saving the file under the name
        // 7.lrc.
        val dir = Files.createTempDirectory("lrc").toFile()
        val info = DownloadInfo("http://localhost:${server.address.port}$path", dir.path, "7.lrc", false)
        var result: Pair<LyricsDownloadState?, LyricsReader?> = null to null
        Axis.getService(IFileTransferService::class.java)!!
            .downloadFile(info, LyricsDownloadCallback(LyricsReader(), { state, reader -> result = state to reader }, info))
        val deadline = System.currentTimeMillis() + 5000
        // Idling the main looper on each pass runs whatever has been posted to it, so a result
        // delivered there can arrive. The loop ends on the first non-null state, or at the
        // deadline.
        while (result.first == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return result
    }

    @Test
    fun lyricsAreDownloadedAndRead() {
        val (state, reader) = download("/lrc/7.lrc")
        assertEquals(LyricsDownloadState.SUCCESS, state)
        assertEquals(listOf(1500L to "first line", 4000L to "chorus", 9000L to "chorus"), reader!!.lines)
    }

    @Test
    fun aMissingLyricsFileFails() {
        val (state, reader) = download("/lrc/missing.lrc")
        assertEquals(LyricsDownloadState.FAILURE, state)
        assertNull(reader)
    }
}
