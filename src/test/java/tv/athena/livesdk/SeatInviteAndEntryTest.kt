package tv.athena.livesdk

import com.dorvarex.girgir.ServerData
import com.hydra.Hydra
import com.hydra.ServerStandIn
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientChannel
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientInterconnect
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.athena.livesdk.repo.HeartBeatRepo

/** The rules seat invites and room entry rest on, as the live platform client applies them. */
@RunWith(RobolectricTestRunner::class)
class SeatInviteAndEntryTest {
    @get:Rule
    val server = ServerData(connect = false)

    @Before
    fun setUp() {
        Hydra.setRPCCallbackInMainThread(false)
        LiveSdk.setHydra(Hydra.hydra())
    }

    @After
    fun tearDown() {
        Hydra.setRPCCallbackInMainThread(true)
        HeartBeatRepo.stopAll()
        HeartBeatRepo.stopChannelHeartbeat()
    }

    private fun invite() = runBlocking {
        // The tests read back three of these arguments from the sent request: 5 as beInviteUid,
        // [2] as interconnectPosition and 1 as mediaType. The other arguments go unchecked.
        LiveSdk.getRepo().inviteInterconnect(77L, 5L, 77L, intArrayOf(2), 3, 1, false, "{}")
    }

    @Test
    fun anInviteNamesTheUserAndSeatAndSucceedsOnCodeZero() {
        server.answer("lpfm2Interconnect", "inviteInterconnect",
            Lpfm2ClientInterconnect.InviteInterconnectResp::class.java, """{"base":{"code":0}}""")
        assertTrue(invite() is Ko.Success)
        val req = Lpfm2ClientInterconnect.InviteInterconnectReq.parseFrom(ServerStandIn.received().last { it.functionName == "inviteInterconnect" }.data)
        assertEquals(5L, req.beInviteUid)
        assertArrayEquals(intArrayOf(2), req.interconnectPosition)
        assertEquals(1, req.mediaType)
    }

    @Test
    fun aRefusedInviteKeepsTheServersCodeAndMessageToShow() {
        server.answer("lpfm2Interconnect", "inviteInterconnect",
            Lpfm2ClientInterconnect.InviteInterconnectResp::class.java,
            """{"base":{"code":101,"message":"busy","showMessage":"seat taken"}}""")
        val result = invite()
        // The answer's code, message and showMessage land in Ko.Failure's first, second and fourth
        // fields, and the third is null.
        assertEquals(Ko.Failure(101, "busy", null, "seat taken"), result)
    }

    @Test
    fun anInviteWithNoAnswerFailsWithTheChannelsCode() {
        // No answer is primed for this test. If the call returns anything but a Failure, the cast
        // throws ClassCastException and the test fails.
        val result = invite() as Ko.Failure
        assertEquals(ServerStandIn.NO_ANSWER, result.errorCode)
    }

    @Test
    fun aRoomThatRefusesEntryAnswersItsCodeWithThePasswordSent() {
        server.answer("lpfm2Channel", "enterChannel",
            Lpfm2ClientChannel.EnterChannelResp::class.java, """{"base":{"code":3,"message":"wrong password"}}""")
        val result = runBlocking { LiveSdk.getRepo().enterChannel("77", "1234", "", false, "") }
        // A refused invite becomes Ko.Failure, but a refused entry comes back as Ko.Success, with
        // the server's code 3 inside its response base.
        assertEquals(3, (result as Ko.Success).value.base.code)
        val req = Lpfm2ClientChannel.EnterChannelReq.parseFrom(ServerStandIn.received().last { it.functionName == "enterChannel" }.data)
        assertEquals("77", req.topSid)
        assertEquals("1234", req.inPassword)
    }
}
