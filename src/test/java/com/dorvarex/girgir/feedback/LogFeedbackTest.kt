/*
 * The first test waits for app launch, signs in user 42, registers storage stats and writes a log
 * file. It starts a local HttpServer for /feedback/upload and points the HTTP base URL at it
 * through the BaseUrlRedirect system property. It then posts a feedLogUnicast push of type 3,
 * waits for the feedLogReport request, and checks the uploaded body and the report's fields. The
 * second test calls CustomLogUploadUtil directly on file names and on a temporary folder. tearDown
 * clears the property and the account cache and stops the host.
 */
package com.dorvarex.girgir.feedback

import android.os.Environment
import android.os.Looper
import auth.Account
import auth.IdGenerator
import com.dorvarex.girgir.GirGirApplication
import com.dorvarex.girgir.ServerData
import com.dorvarex.girgir.feedback.impl.CustomLogUploadUtil
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.waitFor
import com.google.protobuf.nano.MessageNano
import com.sun.net.httpserver.HttpServer
import com.yy.liveplatform.proto.nano.LpfNotice
import java.io.File
import java.net.InetSocketAddress
import java.nio.file.Files
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import push.PushMessage
import tv.athena.core.sly.Sly
import tv.athena.http.HttpInterceptors

/**
 * The server's request for logs (lpfNotice feedLogUnicast) makes the app pack its log folder, post it to the
 * feedback host and report where it lies (lpfNotice feedLogReport); the upload packs the logs of the asked
 * date range, newest first, within the size budget.
 */
@RunWith(RobolectricTestRunner::class)
class LogFeedbackTest {
    @get:Rule
    val server = ServerData()

    /**
     * Nullable so that tearDown stops a host only if one was started; the second test never
     * creates one.
     */
    private var host: HttpServer? = null

    @After
    fun tearDown() {
        System.clearProperty(HttpInterceptors.BaseUrlRedirect.PROPERTY)
        IdGenerator.clearCache()
        host?.stop(0)
    }

    @Test
    fun serverRequestForLogsUploadsThemAndReportsTheirAddress() {
        assertTrue((RuntimeEnvironment.getApplication() as GirGirApplication).launchDispatcher.await(10_000))
        IdGenerator.updateAccount(Account.Builder().withUserId(42L).build())
        // Registers block counts for the external storage directory with ShadowStatFs, so StatFs
        // queries on it return these numbers during the test.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 50_000, 50_000)
        File(AppManager.logDir, "app.log").writeText("a line of the app's log")
        val uploads = CopyOnWriteArrayList<String>()
        // Port 0 lets the system pick a free port, which is read back when the redirect is set.
        host = HttpServer.create(InetSocketAddress("localhost", 0), 0).apply {
            createContext("/feedback/upload") { exchange ->
                uploads += String(exchange.requestBody.readBytes(), Charsets.ISO_8859_1)
                // Every upload is answered with code 0 and this url, which the report is then
                // expected to carry.
                val body = """{"code":0,"url":"http://localhost/logs/42.zip"}""".toByteArray()
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            start()
        }
        System.setProperty(HttpInterceptors.BaseUrlRedirect.PROPERTY, "http://localhost:${host!!.address.port}")
        server.answer("lpfNotice", "feedLogReport", LpfNotice.FeedLogReportResp::class.java, """{"code": 0}""")

        // The type 3 of the request is expected to come back in the report.
        val ask = LpfNotice.FeedLogUnicastInfo().apply { type = 3 }
        Sly.post(PushMessage(0L, "lpfNotice", "feedLogUnicast", MessageNano.toByteArray(ask)))

        // The flush waits on the main looper's clock before it packs the logs.
        assertTrue(waitFor(15_000) {
            // Each poll advances the main looper's clock by 100 ms, for up to 15 seconds of wall
            // time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            server.received("feedLogReport").isNotEmpty()
        })
        // Exactly one upload, and it contains the log file written above.
        assertEquals(1, uploads.size)
        assertTrue(uploads[0].contains("app.log"))
        val report = LpfNotice.FeedLogReportReq.parseFrom(server.received("feedLogReport").single().data)
        // The report's id is the signed-in user, 42.
        assertEquals(42L, report.id)
        assertEquals(3, report.type)
        assertEquals("http://localhost/logs/42.zip", report.logUrl)
    }

    @Test
    fun logsArePickedByDateRangeWithinTheSizeBudget() {
        // A stamped name inside the bounds is picked and one stamped before the start is not; a
        // name with no stamp is kept.
        assertTrue(CustomLogUploadUtil.isLogInDateRange("app-2024-05-01-10-00.log", "2024_05_01_00_00", "2024_05_02_00_00"))
        assertFalse(CustomLogUploadUtil.isLogInDateRange("app_2024_04_30_23_59.log", "2024_05_01_00_00", "2024_05_02_00_00"))
        assertTrue(CustomLogUploadUtil.isLogInDateRange("app.log", "2024_05_01_00_00", "2024_05_02_00_00"))

        val dir = Files.createTempDirectory("logs").toFile()
        // The 21 MB file is the older of the two by modification time; the one-byte file is newer.
        val big = File(dir, "big.log").apply { writeBytes(ByteArray(21 * 1024 * 1024)); setLastModified(1_000_000) }
        val small = File(dir, "small.log").apply { writeText("x"); setLastModified(2_000_000) }
        val picked = ArrayList<File>()
        // The last two arguments are passed as null; the call returns true and fills picked.
        assertTrue(CustomLogUploadUtil.fillAppLogs2(picked, arrayOf(big, small), null, null))
        // Newest first, within the 20 MB budget: the older 21 MB file is left out.
        assertEquals(listOf(small), picked)
        dir.deleteRecursively()
    }
}
