package com.dorvarex.girgir.home

import android.os.Looper
import app.axis.AxisServices
import com.dorvarex.girgir.dynamic.publish.DynamicPublishService
import com.dorvarex.girgir.dynamic.repository.DynamicRepository
import com.hydra.Hydra
import com.hydra.ServerStandIn
import com.yy.spf.proto.dynamic.nano.SpfAsyncdynamic
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.athena.service.api.ISvcService
import tv.athena.service.rpcservice.u536f

/**
 * Publishing a dynamic: postDynamic carries the text and the pictures to SpfAsyncDynamic, and the
 * code's answer follows the server's; a post with no picture or video sends nothing.
 */
@RunWith(RobolectricTestRunner::class)
class DynamicPublishTest {
    private lateinit var dataDir: File

    @Before
    fun setUp() {
        dataDir = Files.createTempDirectory("server-data").toFile()
        File(dataDir, "SpfAsyncDynamic").mkdirs()
        System.setProperty(ServerStandIn.DATA_PROPERTY, dataDir.path)
        ServerStandIn.clearReceived()
        AxisServices.getService(ISvcService::class.java)!!.config()
            .setIService(u536f(Hydra.newIRPCServiceInstance()))
            .apply()
    }

    @After
    fun tearDown() {
        System.clearProperty(ServerStandIn.DATA_PROPERTY)
        dataDir.deleteRecursively()
    }

    private fun post(data: DynamicPublishService.PublishData): Boolean? {
        var result: Boolean? = null
        DynamicRepository.postDynamic(data) { ok, _ -> result = ok }
        val deadline = System.currentTimeMillis() + 5000
        while (result == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return result
    }

    @Test
    fun textAndPicturesReachTheServer() {
        File(dataDir, "SpfAsyncDynamic/postDynamic.json").writeText(
            """{"message": "com.yy.spf.proto.dynamic.nano.SpfAsyncdynamic${'$'}PostDynamicResp", "body": {}}"""
        )
        val ok = post(
            DynamicPublishService.PublishData(
                "hello", listOf(DynamicPublishService.Pic("http://pics/a.jpg", 30, 40)), emptyList()
            )
        )
        assertEquals(true, ok)
        val sent = ServerStandIn.received().first { it.functionName == "postDynamic" }
        val req = SpfAsyncdynamic.PostDynamicReq.parseFrom(sent.data)
        assertEquals("hello", req.content)
        assertArrayEquals(arrayOf("http://pics/a.jpg"), req.pic)
        assertEquals(2, req.mediaType)
    }

    @Test
    fun postWithoutMediaSendsNothing() {
        assertEquals(false, post(DynamicPublishService.PublishData("hello", emptyList(), emptyList())))
        assertTrue(ServerStandIn.received().none { it.functionName == "postDynamic" })
    }
}
