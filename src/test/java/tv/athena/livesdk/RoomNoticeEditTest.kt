package tv.athena.livesdk

import com.hydra.Hydra
import com.hydra.ServerStandIn
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientLivepublish
import java.io.File
import java.nio.file.Files
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.athena.live.ILiveCallback

/** The host edits the room notice: the request reaches the server and its answer comes back decoded. */
@RunWith(RobolectricTestRunner::class)
class RoomNoticeEditTest {
    private lateinit var dir: File

    @Before
    fun setUp() {
        dir = Files.createTempDirectory("server").toFile()
        System.setProperty(ServerStandIn.DATA_PROPERTY, dir.path)
        Hydra.setRPCCallbackInMainThread(false)
        ServerStandIn.clearReceived()
        LiveSdk.setHydra(Hydra.hydra())
    }

    @After
    fun tearDown() {
        Hydra.setRPCCallbackInMainThread(true)
        System.clearProperty(ServerStandIn.DATA_PROPERTY)
        dir.deleteRecursively()
    }

    private fun <T> await(call: (ILiveCallback<T>) -> Unit): Pair<T?, Int?> {
        val done = CountDownLatch(1)
        var result: T? = null
        var error: Int? = null
        call(object : ILiveCallback<T> {
            override fun onDataLoaded(result0: T) { result = result0; done.countDown() }
            override fun onDataNotAvailable(errorCode: Int, desc: String) { error = errorCode; done.countDown() }
        })
        assertTrue(done.await(5, TimeUnit.SECONDS))
        return Pair(result, error)
    }

    @Test
    fun editedNoticeIsSentForTheRoomAndTheAnswerDecoded() {
        File(dir, "lpfm2LivePublish").mkdirs()
        File(dir, "lpfm2LivePublish/setNotice.json").writeText(
            """{"message":"com.yy.lpfm2.clientproto.nano.Lpfm2ClientLivepublish${'$'}SetNoticeResp",
               "body":{"header":{"code":0,"message":"ok"}}}"""
        )
        val (resp, error) = await<Lpfm2ClientLivepublish.SetNoticeResp> {
            LiveSdk.livePublishApi().setNotice(42L, "welcome", it)
        }
        assertEquals(null, error)
        assertEquals("ok", resp!!.header.message)
        val sent = ServerStandIn.received().last { it.serviceName == "lpfm2LivePublish" }
        assertEquals("lpfm2LivePublish", sent.serviceName)
        assertEquals("setNotice", sent.functionName)
        val req = Lpfm2ClientLivepublish.SetNoticeReq.parseFrom(sent.data)
        assertEquals(42L, req.sid)
        assertEquals("welcome", req.notice)
    }

    @Test
    fun aRefusedEditReportsTheServersCode() {
        File(dir, "lpfm2LivePublish").mkdirs()
        File(dir, "lpfm2LivePublish/setNotice.json").writeText("""{"error":{"code":403,"desc":"not host"}}""")
        val (resp, error) = await<Lpfm2ClientLivepublish.SetNoticeResp> {
            LiveSdk.livePublishApi().setNotice(42L, "welcome", it)
        }
        assertEquals(null, resp)
        assertEquals(403, error)
    }
}
