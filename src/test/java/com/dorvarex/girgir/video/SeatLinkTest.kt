/*
 * Tests the seat-link API of a blind-date room's view model against scripted server replies. Each
 * test registers replies with the ServerData rule and calls enter() to create the room on a
 * Robolectric FragmentActivity and get ILink through LiveExitHelper. It then drives the link by
 * direct calls, by clicks in the apply-list UI, or by SlyBus broadcast and unicast events. It
 * checks both the requests the server received and the LiveData the link exposes. The view model
 * is given sid 77 before onCreate, so every request asserted here must carry 77; tearDown undoes
 * the room so the next test's enter() starts over.
 */
package com.dorvarex.girgir.video

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.dorvarex.girgir.BlinddateViewModel
import com.dorvarex.girgir.LiveExitHelper
import com.dorvarex.girgir.ServerData
import com.dorvarex.girgir.video.living.link.ILink
import com.dorvarex.girgir.video.living.link.LinkApplyListDialog
import com.dorvarex.girgir.video.living.link.LinkApplyListFragment
import com.dorvarex.girgir.waitFor
import com.girgir.proto.nano.GirgirLiveplay
import com.google.protobuf.nano.MessageNano
import com.jxinsurance.tcqianshou.R
import com.yy.liveplatform.proto.nano.LpfLiveinterconnect
import com.yy.liveplatform.proto.nano.LpfUser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.athena.core.sly.SlyBus
import tv.athena.service.api.event.BroadcastEvent
import tv.athena.service.api.event.UnicastEvent

/**
 * The blind-date room's seat link, in room 77 entered as the prepare page leaves it (the room's
 * view model created on its screen): the audience applies for a seat and cancels from the apply
 * list; the host's apply list shows the room's applicants and accepting one invites the applicant
 * onto the seat; the list follows the room's broadcasts; an invited user accepts and takes the seat.
 */
@RunWith(RobolectricTestRunner::class)
class SeatLinkTest {

    /**
     * answer() registers the JSON reply for a service and function, parsed into the given response
     * class; received() lists the requests sent to a function, which the tests parse back with the
     * request type's parseFrom.
     */
    @get:Rule
    val server = ServerData()
    /**
     * setup() takes the activity through create, start and resume, so dialogs and fragments can be
     * attached to it directly.
     */
    private val screen = Robolectric.buildActivity(FragmentActivity::class.java).setup()
    /**
     * Property initializers run once per test instance, so every test gets its own activity and
     * view model, already bound to sid 77 before enter() calls onCreate.
     */
    private val viewModel = ViewModelProvider(screen.get()).get(BlinddateViewModel::class.java).apply { setSid(77L) }

    @After
    fun tearDown() {
        // Releases the view model before its activity is torn down, ending what onCreate started.
        viewModel.release()
        screen.pause().stop().destroy()
        // LiveExitHelper.instance outlives the test, so the manager it holds is cleared here and
        // the next test's getApi cannot reach this test's room.
        LiveExitHelper.instance.liveRoomComponentManager = null
    }

    /**
     * onCreate must run before getApi; the !! fails the test at once if the room registered no
     * ILink.
     */
    private fun enter(): ILink {
        viewModel.onCreate(screen.get())
        return LiveExitHelper.instance.getApi(ILink::class.java)!!
    }

    /**
     * Runs every task queued on the paused main looper, so posted UI updates and event deliveries
     * have landed before the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun anAudienceAppliesForASeatAndCancelsFromTheApplyList() {
        // Code 0 is the success reply for both the apply and its cancel.
        server.answer("girgirLivePlay", "applyLiveInterConnect", GirgirLiveplay.ApplyLiveInterConnectResp::class.java, """{"code": 0}""")
        server.answer("girgirLivePlay", "cancelApplyLiveInterConnect", GirgirLiveplay.CancelApplyLiveInterConnectResp::class.java, """{"code": 0}""")
        val link = enter()

        // Applies for seat 2; the request's position field must echo this argument.
        link.applyLink(2)
        assertTrue(waitFor { server.received("applyLiveInterConnect").isNotEmpty() })
        val apply = GirgirLiveplay.ApplyLiveInterConnectReq.parseFrom(server.received("applyLiveInterConnect").single().data)
        assertEquals(77L, apply.sid)
        assertEquals(2, apply.position)
        // Checked with no wait once the request is seen: the applying flag must already be true by
        // then.
        assertTrue(link.getIsApplyingData().value == true)

        // The dialog is shown while the user is applying, so its cancel button should be visible;
        // idle() lets its view inflate before the lookup.
        val dialog = LinkApplyListDialog().apply { show(screen.get()) }
        idle()
        val cancel = dialog.requireView().findViewById<TextView>(R.id.tv_apply_cancel)
        // isShown needs the button and every ancestor to be visible, so this proves the dialog
        // offers cancel while applying.
        assertTrue(cancel.isShown)
        cancel.performClick()
        assertTrue(waitFor { server.received("cancelApplyLiveInterConnect").isNotEmpty() })
        assertEquals(77L, GirgirLiveplay.CancelApplyLiveInterConnectReq.parseFrom(server.received("cancelApplyLiveInterConnect").single().data).sid)
        // The == true form also passes when the value is null, so either a reset or a cleared flag
        // satisfies it.
        assertFalse(link.getIsApplyingData().value == true)
    }

    @Test
    fun theHostAcceptsAnApplicantFromTheApplyList() {
        // The room data carries serialNumber 1, which later broadcasts are compared against, and
        // an apply list of one user, uid 501.
        server.answer("girgirLivePlay", "queryRoomData", GirgirLiveplay.QueryRoomDataResp::class.java,
            """{"code": 0, "roomData": {"serialNumber": 1, "allApplyCount": 1, "applyUserInfoList": [{"uid": 501, "nickName": "Bea"}]}}""")
        // A successful invite reply with a wait of 30.
        server.answer("lpfMedia", "inviteLiveInterconnect", LpfLiveinterconnect.InviteLiveInterconnectResp::class.java, """{"code": 0, "waitSeconds": 30}""")
        val link = enter()
        // Position 1 set on the list is the seat the invite must name.
        val list = LinkApplyListFragment().setApplyPosition(1)
        // commitNow attaches the fragment synchronously, so requireView() works on the next lines.
        screen.get().supportFragmentManager.beginTransaction().add(android.R.id.content, list).commitNow()

        // The fetched room data reaches the list through the link's room-data LiveData.
        link.queryRoomData()
        val rows = list.requireView().findViewById<RecyclerView>(R.id.rv_link_user)
        // childCount counts laid-out rows, so this waits for the adapter to bind the one
        // applicant.
        assertTrue(waitFor { rows.childCount == 1 })
        assertEquals("Bea", rows.getChildAt(0).findViewById<TextView>(R.id.tv_nickname).text.toString())

        // The row's option button accepts the applicant, which sends the invite.
        rows.getChildAt(0).findViewById<View>(R.id.tv_option).performClick()
        assertTrue(waitFor { server.received("inviteLiveInterconnect").isNotEmpty() })
        val invite = LpfLiveinterconnect.InviteLiveInterconnectReq.parseFrom(server.received("inviteLiveInterconnect").single().data)
        assertEquals(501L, invite.inviteUid)
        assertEquals(77L, invite.inviteSid)
        // position is a repeated int field (an IntArray), so it is turned into a list to compare
        // by value.
        assertEquals(listOf(1), invite.position.toList())
        // Invited as one who applied (invite source 2).
        assertTrue(invite.extend, invite.extend.contains("\"inviteSource\":2"))

        // The room's broadcast of a newer room data (the applicant seated) empties the list; one of
        // another function changes nothing.
        val empty = MessageNano.toByteArray(GirgirLiveplay.RoomData().apply { serialNumber = 2 })
        // Same sid 77 and the same payload as the next broadcast, and only the function name
        // differs, so this shows the link reacts only to refreshRoomData.
        SlyBus.sendMessage(BroadcastEvent(0L, 2L, 77L, "girgirLivePlay", "otherData", empty))
        idle()
        // Read after idle() rather than waited for, because no change is expected.
        assertEquals(1, link.linkRoomData.value?.applyUserInfoList?.size)
        // Serial 2 is newer than the stored 1, and the payload has no apply list, so the
        // applicants shown drop to zero.
        SlyBus.sendMessage(BroadcastEvent(0L, 2L, 77L, "girgirLivePlay", "refreshRoomData", empty))
        assertTrue(waitFor { rows.adapter!!.itemCount == 0 })
    }

    @Test
    fun anInvitedUserAcceptsAndTakesTheSeat() {
        // A successful reply to the user's answer to the invite.
        server.answer("lpfMedia", "replyInviteLiveInterconnect", LpfLiveinterconnect.ReplyInviteLiveInterconnectResp::class.java, """{"code": 0}""")
        val link = enter()
        // The invite that counts: id 9, from room 77, for seat 1.
        val invite = LpfLiveinterconnect.InviteLiveInterconnectUnicast().apply {
            inviteId = 9L
            inviteUserInfo = LpfLiveinterconnect.LiveInterconnectInfo().apply { sid = 77L; user = LpfUser.UserInfo().apply { uid = 7L } }
            position = intArrayOf(1)
        }
        // The host's invite of another room is not this room's.
        val other = LpfLiveinterconnect.InviteLiveInterconnectUnicast().apply {
            // Only the sid differs in what matters here: 78 instead of the room's 77.
            inviteUserInfo = LpfLiveinterconnect.LiveInterconnectInfo().apply { sid = 78L }
        }
        SlyBus.sendMessage(UnicastEvent(0L, "lpfMedia", "inviteLiveInterconnectUnicast", MessageNano.toByteArray(other)))
        idle()
        // After the queue has run, the sid-78 unicast has still set nothing.
        assertEquals(null, link.recieveLinkInviteUnicastData.value)
        SlyBus.sendMessage(UnicastEvent(0L, "lpfMedia", "inviteLiveInterconnectUnicast", MessageNano.toByteArray(invite)))
        // The matching unicast is stored as the invite to answer.
        assertTrue(waitFor { link.recieveLinkInviteUnicastData.value?.inviteId == 9L })

        // Accepts the stored invite itself, so the reply is built from its fields.
        link.acceptInvite(screen.get(), link.recieveLinkInviteUnicastData.value!!, false)
        assertTrue(waitFor { server.received("replyInviteLiveInterconnect").isNotEmpty() })
        val reply = LpfLiveinterconnect.ReplyInviteLiveInterconnectReq.parseFrom(server.received("replyInviteLiveInterconnect").single().data)
        assertTrue(reply.isAccept)
        assertEquals(77L, reply.sid)
        // The seat in the reply comes from the invite's position array.
        assertEquals(listOf(1), reply.position.toList())
        // The link counts as linking only after the accepted reply succeeds.
        assertTrue(waitFor { link.getIsLinkingData().value == true })
    }

    @Test
    fun anApplicationTheServerRefusesLeavesTheUserFreeToApplyAgain() {
        // A non-zero code: the server refuses the application.
        server.answer("girgirLivePlay", "applyLiveInterConnect", GirgirLiveplay.ApplyLiveInterConnectResp::class.java,
            """{"code": 2, "message": "no seat"}""")
        val link = enter()
        link.applyLink(1)
        // A second apply while the first is under way sends nothing.
        link.applyLink(1)
        assertTrue(waitFor { server.received("applyLiveInterConnect").isNotEmpty() })
        // Waits for false rather than null: the refused reply resets the flag.
        assertTrue(waitFor { link.getIsApplyingData().value == false })
        // Two calls made one request, because the second call came while the first was still
        // pending.
        assertEquals(1, server.received("applyLiveInterConnect").size)

        // With the flag reset, a further apply goes out, bringing the count to two.
        link.applyLink(1)
        assertTrue(waitFor { server.received("applyLiveInterConnect").size == 2 })
    }
}
