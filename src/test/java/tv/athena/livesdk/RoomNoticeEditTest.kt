package tv.athena.livesdk

import com.dorvarex.girgir.ServerData
import com.hydra.Hydra
import com.hydra.ServerStandIn
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientLivepublish
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.athena.live.ILiveCallback

/** The host edits the room notice: the request reaches the server and its answer comes back decoded. */
@RunWith(RobolectricTestRunner::class)
class RoomNoticeEditTest {
    @get:Rule
    val server = ServerData(connect = false)

    @Before
    fun setUp() {
        // With callbacks off the main thread, the result can arrive while this thread waits on the
        // latch; tearDown restores the setting.
        Hydra.setRPCCallbackInMainThread(false)
        LiveSdk.setHydra(Hydra.hydra())
    }

    @After
    fun tearDown() {
        Hydra.setRPCCallbackInMainThread(true)
    }

    /**
     * Runs call with a callback that stores either the result or the error code and counts the
     * latch down. It fails if neither arrives within 5 s; otherwise it returns the pair, with the
     * unused side null.
     */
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
        server.answer("lpfm2LivePublish", "setNotice", Lpfm2ClientLivepublish.SetNoticeResp::class.java, """{"header":{"code":0,"message":"ok"}}""")
        val (resp, error) = await<Lpfm2ClientLivepublish.SetNoticeResp> {
            LiveSdk.livePublishApi().setNotice(42L, "welcome", it)
        }
        assertEquals(null, error)
        assertEquals("ok", resp!!.header.message)
        // The last request to lpfm2LivePublish, decoded below to check sid 42 and the notice text.
        val sent = ServerStandIn.received().last { it.serviceName == "lpfm2LivePublish" }
        assertEquals("lpfm2LivePublish", sent.serviceName)
        assertEquals("setNotice", sent.functionName)
        val req = Lpfm2ClientLivepublish.SetNoticeReq.parseFrom(sent.data)
        assertEquals(42L, req.sid)
        assertEquals("welcome", req.notice)
    }

    @Test
    fun aRefusedEditReportsTheServersCode() {
        File(server.dir, "lpfm2LivePublish").mkdirs()
        // A reply file that holds an error object instead of a body; its code 403 comes back
        // through onDataNotAvailable, with no result.
        File(server.dir, "lpfm2LivePublish/setNotice.json").writeText("""{"error":{"code":403,"desc":"not host"}}""")
        val (resp, error) = await<Lpfm2ClientLivepublish.SetNoticeResp> {
            LiveSdk.livePublishApi().setNotice(42L, "welcome", it)
        }
        assertEquals(null, resp)
        assertEquals(403, error)
    }
}
