package com.dorvarex.girgir.video

import android.Manifest
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import auth.Account
import auth.IdGenerator
import com.dorvarex.girgir.GirGirApplication
import com.dorvarex.girgir.LiveExitHelper
import com.dorvarex.girgir.ServerData
import com.dorvarex.girgir.home.ConfigManager
import com.dorvarex.girgir.start.Host
import com.dorvarex.girgir.video.living.BlinddateLivingFragment
import com.dorvarex.girgir.video.living.seat.SeatListView
import com.dorvarex.girgir.waitFor
import com.girgir.proto.nano.GirgirLiveplay
import com.girgir.proto.nano.GirgirRcs
import com.jxinsurance.tcqianshou.R
import com.google.protobuf.nano.MessageNano
import com.yy.liveplatform.proto.nano.GirgirMedia
import com.yy.liveplatform.proto.nano.LpfLiveinterconnect
import com.yy.liveplatform.proto.nano.LpfUser
import com.yy.liveplatform.proto.nano.LpfLiveroomtemplateV2
import com.yy.liveplatform.proto.nano.LpfMedia
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import tv.athena.core.sly.SlyBus
import tv.athena.service.api.event.UnicastEvent
import java.time.Duration

/**
 * The blind-date living page from the app's start: girgir://Preview/detail, the prepare page's go
 * live, then the living page (BlinddateActivity shows it with the prepare page's arguments), which
 * starts the live (lpfMedia startLive) and lays out the room: seats, header, bottom bar, public screen.
 */
@RunWith(RobolectricTestRunner::class)
class BlinddateLivingTest {

    @get:Rule
    val server = ServerData()

    @Before
    fun setUp() {
        ConfigManager.configLoaded = false
        server.answer("girgirLivePlay", "getConfigInfos", GirgirLiveplay.GetConfigInfosResp::class.java,
            """{"roomTypes": [${SeatListView.videoLive()}, ${SeatListView.audioLive()}]}""")
        server.answer("lpfMedia", "checkLivePermission", GirgirMedia.CheckLivePermissionResp::class.java,
            """{"result": 1, "extend": ""}""")
        server.answer("lpfLiveRoomTemplateV2", "getChannelInfoList", LpfLiveroomtemplateV2.GetChannelListResp::class.java,
            """{"code": 0, "channelInfos": []}""")
        server.answer("girgirRcs", "checkSensitive", GirgirRcs.CheckSensitiveResp::class.java, """{"code": 0, "sensitive": false}""")
    }

    @After
    fun tearDown() {
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { it.dismiss() }
        Host.controllers.forEach { runCatching { it.pause().stop().destroy() } }
        Host.controllers.clear()
        LiveExitHelper.instance().isLiving = false
        IdGenerator.saveLastAccount(Account.Builder().build())
        IdGenerator.clearCache()
    }

    /** The signed-in host goes live from the prepare page; answers the living page shown. */
    private fun goLive(): Pair<BlinddateActivity, BlinddateLivingFragment> {
        val app = RuntimeEnvironment.getApplication() as GirGirApplication
        assertTrue(app.launchDispatcher.await(10_000))
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE)
        val account = Account.Builder().withUserId(42L).withAutoLogin(true).build()
        IdGenerator.saveLastAccount(account)
        IdGenerator.updateAccount(account)
        val page = Host.start(Host.launcherIntent("girgir://Preview/detail")) as BlinddateActivity
        assertTrue(waitFor { server.received("getChannelInfoList").isNotEmpty() })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        page.findViewById<TextView>(R.id.et_title).text = "Friday date"
        page.findViewById<View>(R.id.show_start_broadcast).performClick()
        assertTrue(waitFor { page.supportFragmentManager.findFragmentByTag("TAG_LIVING") is BlinddateLivingFragment })
        return page to page.supportFragmentManager.findFragmentByTag("TAG_LIVING") as BlinddateLivingFragment
    }

    private fun seats(living: BlinddateLivingFragment) = living.view?.findViewById<SeatListView>(R.id.seatListView)

    @Test
    fun theHostGoesLiveAndTheLivingPageShowsTheRoom() {
        server.answer("lpfMedia", "startLive", LpfMedia.StartLiveResp::class.java, """{"code": 0}""")
        val (_, living) = goLive()

        assertTrue(waitFor { server.received("startLive").isNotEmpty() })
        val start = LpfMedia.StartLiveReq.parseFrom(server.received("startLive").single().data)
        assertEquals("Friday date", start.title)
        assertEquals(SeatListView.audioLive(), start.liveBzType)
        // The server's answer: the host is living and the seats of the chosen type are laid out.
        assertTrue(waitFor { LiveExitHelper.instance().isLiving && seats(living)?.seatType == SeatListView.audioLive() })
        assertTrue(seats(living)!!.seatViewList.isNotEmpty())
        for (container in listOf(R.id.header_view_container, R.id.bottom_bar_container, R.id.public_screen_container)) {
            val view = living.requireView().findViewById<ViewGroup>(container)
            assertTrue(resName(container), view.isShown && view.childCount > 0)
        }
    }

    @Test
    fun aStartTheServerRefusesClosesTheRoom() {
        server.answer("lpfMedia", "startLive", LpfMedia.StartLiveResp::class.java, """{"code": 3, "message": "no"}""")
        val (page, _) = goLive()
        assertTrue(waitFor { page.isFinishing })
        assertTrue(!LiveExitHelper.instance().isLiving)
    }

    @Test
    fun anInviteOfThisRoomIsAskedAndItsAcceptTakesTheSeat() {
        // The host's channel 5001, held for the audio type, not living: the live starts in it.
        server.answer("lpfLiveRoomTemplateV2", "getChannelInfoList", LpfLiveroomtemplateV2.GetChannelListResp::class.java,
            """{"code": 0, "channelInfos": [{"sid": 5001, "title": "Evening date", "channelType": 2, "liveBzType": ${SeatListView.audioLive()}}]}""")
        server.answer("lpfMedia", "startLive", LpfMedia.StartLiveResp::class.java, """{"code": 0}""")
        server.answer("lpfMedia", "replyInviteLiveInterconnect", LpfLiveinterconnect.ReplyInviteLiveInterconnectResp::class.java, """{"code": 0}""")
        val (_, living) = goLive()
        assertTrue(waitFor { LiveExitHelper.instance().isLiving })

        fun invite(sid: Long) = SlyBus.sendMessage(UnicastEvent(0L, "lpfMedia", "inviteLiveInterconnectUnicast",
            MessageNano.toByteArray(LpfLiveinterconnect.InviteLiveInterconnectUnicast().apply {
                inviteId = sid
                inviteUserInfo = LpfLiveinterconnect.LiveInterconnectInfo().apply { this.sid = sid; user = LpfUser.UserInfo().apply { uid = 7L; nickName = "Ann" } }
                position = intArrayOf(2)
            })))
        // Another room's invite asks nothing; this room's shows the invite.
        invite(6001L)
        assertTrue(!waitFor(300) { living.childFragmentManager.findFragmentByTag("LinkRecieveInviteDialog") != null })
        invite(5001L)
        assertTrue(waitFor { living.childFragmentManager.findFragmentByTag("LinkRecieveInviteDialog") != null })
        val dialog = living.childFragmentManager.findFragmentByTag("LinkRecieveInviteDialog") as DialogFragment
        dialog.requireView().findViewById<View>(R.id.tv_invite_accept).performClick()

        assertTrue(waitFor { server.received("replyInviteLiveInterconnect").isNotEmpty() })
        val reply = LpfLiveinterconnect.ReplyInviteLiveInterconnectReq.parseFrom(server.received("replyInviteLiveInterconnect").single().data)
        assertTrue(reply.isAccept)
        assertEquals(5001L, reply.sid)
        assertEquals(listOf(2), reply.position.toList())
    }

    private fun resName(id: Int) = RuntimeEnvironment.getApplication().resources.getResourceEntryName(id)
}
