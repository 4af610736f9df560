package com.dorvarex.girgir.video

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import auth.Account
import auth.IdGenerator
import com.dorvarex.girgir.BlinddateViewModel
import com.dorvarex.girgir.LiveExitHelper
import com.dorvarex.girgir.ServerData
import com.dorvarex.girgir.listener.KickOutListener
import com.dorvarex.girgir.listener.StreamChangeListener
import com.dorvarex.girgir.waitFor
import com.google.protobuf.nano.MessageNano
import com.yy.liveplatform.proto.nano.LpfChannel
import com.yy.liveplatform.proto.nano.LpfLiveroomtemplateV2
import com.yy.liveplatform.proto.nano.LpfUser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.athena.core.sly.SlyBus
import tv.athena.live.api.wath.LiveStatus
import tv.athena.live.api.wath.MicInfoV2
import tv.athena.service.api.event.BroadcastEvent
import tv.athena.service.api.event.UnicastEvent

/**
 * What the living page hears of room 77 through the listeners it registers on LiveExitHelper, the room entered
 * as the prepare page leaves it (the room's view model created on its screen), user 42 signed in: the room's mics
 * as loaded and as the server broadcasts them, and this user kicked out of the channel.
 */
@RunWith(RobolectricTestRunner::class)
class RoomFeedTest {

    @get:Rule
    val server = ServerData()
    private val screen = Robolectric.buildActivity(FragmentActivity::class.java).setup()
    private val viewModel = ViewModelProvider(screen.get()).get(BlinddateViewModel::class.java).apply { setSid(77L) }
    private val heard = mutableListOf<String>()
    private val streams = object : StreamChangeListener {
        override fun onMicInfoChange(pos: Int, mic: MicInfoV2) {
            heard += "mic $pos user ${mic.info.user?.uid ?: 0} media ${mic.info.mediaType} control ${mic.info.audioControlStatus}"
        }

        override fun onMicLiveStatusChange(index: Int, who: Long, liveStatus: LiveStatus, reason: Int) {
            heard += "live $index $who $liveStatus $reason"
        }
    }
    private val kicks = object : KickOutListener {
        override fun onKickOut(ts: Long) {
            heard += "kicked $ts"
        }
    }

    @Before
    fun signIn() {
        IdGenerator.updateAccount(Account.Builder().withUserId(42L).withAutoLogin(true).build())
    }

    /** Enters the room and registers the listeners, as the living page does once it joined. */
    private fun enter() {
        viewModel.onCreate(screen.get())
        LiveExitHelper.instance.addStreamListener(streams)
        LiveExitHelper.instance.addKickOutListener(kicks)
    }

    @After
    fun tearDown() {
        LiveExitHelper.instance.removeStreamListener(streams)
        LiveExitHelper.instance.removeKickOutListener(kicks)
        viewModel.release()
        screen.pause().stop().destroy()
        LiveExitHelper.instance.liveRoomComponentManager = null
        IdGenerator.saveLastAccount(Account.Builder().build())
        IdGenerator.clearCache()
    }

    private fun mic(pos: Int, uid: Long, mediaType: Int = 1, control: Int = 0) = LpfLiveroomtemplateV2.LiveInterconnectStreamInfo().apply {
        user = LpfUser.UserInfo().apply { this.uid = uid }
        positionInfo = LpfLiveroomtemplateV2.PositionInfo().apply { position = pos }
        this.mediaType = mediaType
        liveStatus = 1
        audioControlStatus = control
    }

    private fun broadcast(sid: Long, vararg mics: LpfLiveroomtemplateV2.LiveInterconnectStreamInfo) {
        SlyBus.sendMessage(BroadcastEvent(0L, 2L, sid, "lpfLiveRoomTemplateV2", "liveRoomInfoBroadcastV2",
            MessageNano.toByteArray(LpfLiveroomtemplateV2.LiveRoomInfoV2().apply { interconnectStreamInfos = arrayOf(*mics) })))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theRoomsMicsReachTheStreamListenersSeatBySeat() {
        val host = """{"user": {"uid": 5}, "positionInfo": {"position": 1}, "mediaType": 0, "liveStatus": 1}"""
        server.answer("lpfLiveRoomTemplateV2", "getLiveRoomInfoV2", LpfLiveroomtemplateV2.GetLiveRoomInfoRespV2::class.java,
            """{"code": 0, "liveRoomInfo": {"liveBzType": 1, "interconnectStreamInfos": [$host]}}""")
        enter()
        // The room entered: its host, as the room's info has it.
        assertTrue(waitFor { heard.isNotEmpty() })
        assertEquals(listOf("mic 1 user 5 media 0 control 0", "live 1 5 LIVING 0"), heard)
        assertEquals(77L.toString(), LpfLiveroomtemplateV2.GetLiveRoomInfoReqV2.parseFrom(server.received("getLiveRoomInfoV2").single().data).bzSid)

        // This user takes seat 2 (audio); another room's broadcast changes nothing.
        heard.clear()
        broadcast(78L, mic(1, 5, 0), mic(3, 9))
        broadcast(77L, mic(1, 5, 0), mic(2, 42))
        assertEquals(listOf("mic 2 user 42 media 1 control 0", "live 2 42 LIVING 1"), heard)
        assertTrue(LiveExitHelper.instance.isLinkedMic())

        // The host turns this user's mic off: the seat changes, nobody came or went.
        heard.clear()
        broadcast(77L, mic(1, 5, 0), mic(2, 42, control = 1))
        assertEquals(listOf("mic 2 user 42 media 1 control 1"), heard)

        // This user leaves the seat: told empty, and gone from it.
        heard.clear()
        broadcast(77L, mic(1, 5, 0))
        assertEquals(listOf("mic 2 user 0 media 0 control 0", "live 2 42 IDLE 1"), heard)
        assertTrue(!LiveExitHelper.instance.isLinkedMic())
    }

    @Test
    fun aKickOutOfThisUserReachesTheKickOutListeners() {
        fun notice(sid: Long, uid: Long) = UnicastEvent(0L, "lpfChannel", "channelManageNoticeBroadcast",
            MessageNano.toByteArray(LpfChannel.ChannelManageNoticeBoradcast().apply {
                this.sid = sid
                opera = 2
                uids = longArrayOf(uid)
                kickOutExpireAt = 1700000000000L
            }))
        enter()
        // Another user kicked, or this user kicked from another room: not this user's kick-out.
        SlyBus.sendMessage(notice(77L, 43L))
        SlyBus.sendMessage(notice(78L, 42L))
        SlyBus.sendMessage(notice(77L, 42L))
        assertTrue(waitFor { heard.isNotEmpty() })
        assertEquals(listOf("kicked 1700000000000"), heard)
    }
}
