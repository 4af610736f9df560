package com.dorvarex.girgir.feedback

import android.os.Environment
import android.os.Looper
import com.dorvarex.girgir.GirGirApplication
import com.dorvarex.girgir.feedback.impl.CustomLogUploadUtil
import com.dorvarex.girgir.framework.util.AppManager
import com.google.protobuf.nano.MessageNano
import com.hydra.ServerStandIn
import com.sun.net.httpserver.HttpServer
import com.yy.liveplatform.proto.nano.LpfNotice
import java.io.File
import java.net.InetSocketAddress
import java.nio.file.Files
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.ZipInputStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import tv.athena.core.sly.Sly
import tv.athena.http.HttpInterceptors
import tv.athena.service.api.Svc

/**
 * The server asks for the logs (lpfNotice feedLogUnicast): the app packs its log folder, uploads the
 * zip to the feedback host (here one on this machine) and reports where it went (lpfNotice feedLogReport).
 */
@RunWith(RobolectricTestRunner::class)
class LogFeedbackTest {
    private lateinit var server: HttpServer
    private lateinit var dataDir: File
    private val uploads = CopyOnWriteArrayList<ByteArray>()

    @Before
    fun setUp() {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 50_000, 50_000)
        server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        server.createContext("/feedback/upload") { exchange ->
            uploads += exchange.requestBody.readBytes()
            val body = """{"code": 0, "url": "http://localhost/logs/1.zip"}""".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        System.setProperty(HttpInterceptors.BaseUrlRedirect.PROPERTY, "http://localhost:${server.address.port}")
        dataDir = Files.createTempDirectory("server-data").toFile()
        System.setProperty(ServerStandIn.DATA_PROPERTY, dataDir.path)
        File(dataDir, "lpfNotice").apply { mkdirs() }.resolve("feedLogReport.json").writeText(
            """{"message": "com.yy.liveplatform.proto.nano.LpfNotice${'$'}FeedLogReportResp", "body": {"code": 0}}"""
        )
        ServerStandIn.clearReceived()
    }

    @After
    fun tearDown() {
        System.clearProperty(HttpInterceptors.BaseUrlRedirect.PROPERTY)
        System.clearProperty(ServerStandIn.DATA_PROPERTY)
        server.stop(0)
        dataDir.deleteRecursively()
    }

    private fun zipNames(zip: ByteArray): List<String> {
        val start = String(zip, Charsets.ISO_8859_1).indexOf("PK\u0003\u0004")
        val names = ArrayList<String>()
        ZipInputStream(zip.inputStream(start, zip.size - start)).use { while (true) names += (it.nextEntry ?: break).name }
        return names
    }

    @Test
    fun theServersLogRequestUploadsTheLogsAndReportsTheirAddress() {
        val app = RuntimeEnvironment.getApplication() as GirGirApplication
        assertTrue(app.launchDispatcher.await(10_000))
        File(AppManager.logDir!!, "app_2024_05_01_10_00.log").writeText("a log line\n")

        Sly.post(Svc.ServiceSimpleProtocolInfo(0L, "lpfNotice", "feedLogUnicast",
            MessageNano.toByteArray(LpfNotice.FeedLogUnicastInfo().apply { type = 3 })))
        val deadline = System.currentTimeMillis() + 15_000
        while (ServerStandIn.received().none { it.functionName == "feedLogReport" } && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }

        assertEquals(listOf("app_2024_05_01_10_00.log"), zipNames(uploads.single()))
        val report = LpfNotice.FeedLogReportReq.parseFrom(ServerStandIn.received().first { it.functionName == "feedLogReport" }.data)
        assertEquals(3, report.type)
        assertEquals("http://localhost/logs/1.zip", report.logUrl)
    }

    @Test
    fun logsArePickedByDateRangeWithinTheSizeBudget() {
        assertTrue(CustomLogUploadUtil.isLogInDateRange("app-2024-05-01-10-00.log", "2024_05_01_00_00", "2024_05_02_00_00"))
        assertFalse(CustomLogUploadUtil.isLogInDateRange("app_2024_04_30_23_59.log", "2024_05_01_00_00", "2024_05_02_00_00"))
        assertTrue(CustomLogUploadUtil.isLogInDateRange("app.log", "2024_05_01_00_00", "2024_05_02_00_00"))

        val dir = Files.createTempDirectory("logs").toFile()
        val big = File(dir, "big.log").apply { writeBytes(ByteArray(21 * 1024 * 1024)); setLastModified(1_000_000) }
        val small = File(dir, "small.log").apply { writeText("x"); setLastModified(2_000_000) }
        val picked = ArrayList<File>()
        assertTrue(CustomLogUploadUtil.fillAppLogs2(picked, arrayOf(big, small), null, null))
        // Newest first, within the 20 MB budget: the older 21 MB file is left out.
        assertEquals(listOf(small), picked)
        dir.deleteRecursively()
    }
}
