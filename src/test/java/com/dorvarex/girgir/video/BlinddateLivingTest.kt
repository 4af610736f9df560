/*
 * Robolectric tests take the blind-date host from the prepare page into the living page, using the
 * shared BlinddateRoomSetup rule, whose server records each request and replies with the JSON
 * answer registered for its service and method. Each test registers the answers it needs before
 * room.goLive(), which opens the prepare page, types a title, taps go live and returns the
 * activity with the living fragment. Replies arrive asynchronously, so checks poll with waitFor. A
 * request the page sent is read back by parsing the recorded bytes as that request's protobuf.
 */
package com.dorvarex.girgir.video

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.dorvarex.girgir.LiveExitHelper
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.start.Host
import com.dorvarex.girgir.video.living.dialog.BackCheckDialog
import com.dorvarex.girgir.video.living.BlinddateLivingFragment
import com.dorvarex.girgir.video.living.seat.SeatListView
import com.dorvarex.girgir.waitFor
import com.jxinsurance.tcqianshou.R
import com.google.protobuf.nano.MessageNano
import com.yy.liveplatform.proto.nano.LpfLiveinterconnect
import com.yy.liveplatform.proto.nano.LpfLiveroomtemplateV2
import com.yy.liveplatform.proto.nano.LpfUser
import com.yy.liveplatform.proto.nano.LpfMedia
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.athena.core.sly.SlyBus
import tv.athena.service.api.event.UnicastEvent

/**
 * The blind-date living page from the app's start: girgir://Preview/detail, the prepare page's go
 * live, then the living page (BlinddateActivity shows it with the prepare page's arguments), which
 * starts the live (lpfMedia startLive) and lays out the room: seats, header, bottom bar, public screen;
 * a page its components start for a result opens.
 */
@RunWith(RobolectricTestRunner::class)
class BlinddateLivingTest {

    /**
     * The rule runs around every test: before registers the config, permission, channel and
     * sensitive answers, and after dismisses dialogs, destroys pages and leaves the room, so
     * LiveExitHelper's living state does not leak into the next test.
     */
    @get:Rule
    val room = BlinddateRoomSetup()
    private val server get() = room.server

    /**
     * This is null until the fragment's view exists, so the waitFor conditions use safe calls on
     * it.
     */
    private fun seats(living: BlinddateLivingFragment) = living.view?.findViewById<SeatListView>(R.id.seatListView)

    @Test
    fun theHostGoesLiveAndTheLivingPageShowsTheRoom() {
        // This is registered before goLive because the living page asks to start the live as soon
        // as it is shown; code 0 is the success answer.
        server.answer("lpfMedia", "startLive", LpfMedia.StartLiveResp::class.java, """{"code": 0}""")
        val (_, living) = room.goLive()

        assertTrue(waitFor { server.received("startLive").isNotEmpty() })
        // single() also checks that startLive was sent exactly once.
        val start = LpfMedia.StartLiveReq.parseFrom(server.received("startLive").single().data)
        assertEquals("Friday date", start.title)
        // The prepare page kept the audio type, its saved default, so the live starts with that
        // type.
        assertEquals(SeatListView.audioLive(), start.liveBzType)
        // The server's answer: the host is living and the seats of the chosen type are laid out.
        assertTrue(waitFor { LiveExitHelper.instance().isLiving && seats(living)?.seatType == SeatListView.audioLive() })
        assertTrue(seats(living)!!.seatViewList.isNotEmpty())
        // The header, bottom bar and public screen must each be visible and already filled by
        // their component.
        for (container in listOf(R.id.header_view_container, R.id.bottom_bar_container, R.id.public_screen_container)) {
            val view = living.requireView().findViewById<ViewGroup>(container)
            // The resource name is the assertion message, so a failure names the empty container.
            assertTrue(resName(container), view.isShown && view.childCount > 0)
        }
    }

    @Test
    fun theHostsHeaderShowsTheRoomsTitleAndNumberOnceLive() {
        // The host's channel 5001; the room's info brings the title the host went live with.
        room.channels("""{"sid": 5001, "title": "Evening date", "channelType": 2, "liveBzType": ${SeatListView.audioLive()}}""")
        server.answer("lpfMedia", "startLive", LpfMedia.StartLiveResp::class.java, """{"code": 0}""")
        // The room info's title is the one typed into the prepare page, not the channel list's
        // "Evening date". So the header below must follow the live, not the channel list.
        server.answer("lpfLiveRoomTemplateV2", "getLiveRoomInfoV2", LpfLiveroomtemplateV2.GetLiveRoomInfoRespV2::class.java,
            """{"code": 0, "liveRoomInfo": {"channelInfo": {"sid": 5001, "title": "Friday date", "channelType": 2}}}""")
        val (page, living) = room.goLive()
        val header = { id: Int -> living.view?.findViewById<TextView>(id)?.text?.toString() }
        // The number is checked through the same R.string.sid format the header uses, so 5001
        // matches however the string renders it.
        assertTrue(waitFor { header(R.id.living_room_header_host_info_name) == "Friday date" && header(R.id.tv_sid) == page.getString(R.string.sid, 5001L) })
    }

    @Test
    fun aStartTheServerRefusesClosesTheRoom() {
        // A non-zero code is a refusal; the message text is not checked.
        server.answer("lpfMedia", "startLive", LpfMedia.StartLiveResp::class.java, """{"code": 3, "message": "no"}""")
        val (page, _) = room.goLive()
        assertTrue(waitFor { page.isFinishing })
        // A refused start must leave isLiving false as well as finish the page.
        assertTrue(!LiveExitHelper.instance().isLiving)
    }

    @Test
    fun anInviteOfThisRoomIsAskedAndItsAcceptTakesTheSeat() {
        // The host's channel 5001, held for the audio type, not living: the live starts in it.
        room.channels("""{"sid": 5001, "title": "Evening date", "channelType": 2, "liveBzType": ${SeatListView.audioLive()}}""")
        server.answer("lpfMedia", "startLive", LpfMedia.StartLiveResp::class.java, """{"code": 0}""")
        server.answer("lpfMedia", "replyInviteLiveInterconnect", LpfLiveinterconnect.ReplyInviteLiveInterconnectResp::class.java, """{"code": 0}""")
        val (_, living) = room.goLive()
        assertTrue(waitFor { LiveExitHelper.instance().isLiving })

        // This pushes an invite as the server would, as a unicast on SlyBus. Both inviteId and the
        // invite's sid carry the room, and position asks for seat 2.
        fun invite(sid: Long) = SlyBus.sendMessage(UnicastEvent(0L, "lpfMedia", "inviteLiveInterconnectUnicast",
            MessageNano.toByteArray(LpfLiveinterconnect.InviteLiveInterconnectUnicast().apply {
                inviteId = sid
                inviteUserInfo = LpfLiveinterconnect.LiveInterconnectInfo().apply { this.sid = sid; user = LpfUser.UserInfo().apply { uid = 7L; nickName = "Ann" } }
                position = intArrayOf(2)
            })))
        // Another room's invite asks nothing; this room's shows the invite.
        invite(6001L)
        // waitFor(300) gives up after 300 ms, so the negation asserts that no dialog appeared for
        // room 6001 within that time.
        assertTrue(!waitFor(300) { living.childFragmentManager.findFragmentByTag("LinkRecieveInviteDialog") != null })
        invite(5001L)
        assertTrue(waitFor { living.childFragmentManager.findFragmentByTag("LinkRecieveInviteDialog") != null })
        val dialog = living.childFragmentManager.findFragmentByTag("LinkRecieveInviteDialog") as DialogFragment
        // Accepting sends replyInviteLiveInterconnect, which the next lines decode.
        dialog.requireView().findViewById<View>(R.id.tv_invite_accept).performClick()

        assertTrue(waitFor { server.received("replyInviteLiveInterconnect").isNotEmpty() })
        val reply = LpfLiveinterconnect.ReplyInviteLiveInterconnectReq.parseFrom(server.received("replyInviteLiveInterconnect").single().data)
        assertTrue(reply.isAccept)
        assertEquals(5001L, reply.sid)
        // The reply repeats the invite's position, so seat 2 is taken.
        assertEquals(listOf(2), reply.position.toList())
    }

    @Test
    fun theHostsCloseAsksAndLeavingEndsTheLive() {
        // The host's channel 5001, the host on its first mic, no other mic living.
        room.channels("""{"sid": 5001, "title": "Evening date", "channelType": 2, "liveBzType": ${SeatListView.audioLive()}}""")
        server.answer("lpfMedia", "startLive", LpfMedia.StartLiveResp::class.java, """{"code": 0}""")
        // Only uid 42, the signed-in host, is living, on position 1. This is what selects the
        // no-other-mic wording of the confirm dialog.
        server.answer("lpfLiveRoomTemplateV2", "getLiveRoomInfoV2", LpfLiveroomtemplateV2.GetLiveRoomInfoRespV2::class.java,
            """{"code": 0, "liveRoomInfo": {"channelInfo": {"sid": 5001, "channelType": 2},
                "interconnectStreamInfos": [{"user": {"uid": 42}, "positionInfo": {"position": 1}, "liveStatus": 1}]}}""")
        val (page, living) = room.goLive()
        val close = { living.view?.findViewById<View>(R.id.living_room_header_iv_close) }
        // This waits for the room info as well as the close button, so the close flow sees the mic
        // state before it is tapped.
        assertTrue(waitFor { LiveExitHelper.instance().isLiving && server.received("getLiveRoomInfoV2").isNotEmpty() && close() != null })
        Host.idle()

        close()!!.performClick()
        Host.idle()
        // Each click is followed by Host.idle() so the dialog it opens is attached before single()
        // looks it up.
        val check = page.supportFragmentManager.fragments.filterIsInstance<BackCheckDialog>().single()
        check.requireView().findViewById<View>(R.id.ll_leave).performClick()
        Host.idle()
        val confirm = page.supportFragmentManager.fragments.filterIsInstance<CommonDialog>().single().requireView()
        // Because no other mic is living, the confirm shows the room_end_living_no_living_tips
        // text.
        assertEquals(page.getString(R.string.room_end_living_no_living_tips),
            confirm.findViewById<TextView>(R.id.tv_common_dialog_content).text.toString())
        confirm.findViewById<View>(R.id.tv_common_dialog_confirm).performClick()
        // Confirming must both finish the page and clear isLiving.
        assertTrue(waitFor { page.isFinishing && !LiveExitHelper.instance().isLiving })
    }

    @Test
    fun aPageTheLivingPagesComponentsStartForAResultOpens() {
        server.answer("lpfMedia", "startLive", LpfMedia.StartLiveResp::class.java, """{"code": 0}""")
        val (page, living) = room.goLive()
        assertTrue(waitFor { LiveExitHelper.instance().isLiving })
        Host.idle()
        // This drains every activity started so far, so the next read sees only the wallet page.
        while (shadowOf(page).nextStartedActivity != null) Unit

        // The fragment's one-argument startActivityForResult must reach the hosting page's started
        // activities with its data URI intact.
        living.startActivityForResult(Intent(Intent.ACTION_VIEW, Uri.parse("girgir://Me/Wallet")))
        assertEquals("girgir://Me/Wallet", shadowOf(page).nextStartedActivity?.dataString)
    }

    /**
     * This gives the resource entry name of an id, used only in assertion messages.
     */
    private fun resName(id: Int) = RuntimeEnvironment.getApplication().resources.getResourceEntryName(id)
}
