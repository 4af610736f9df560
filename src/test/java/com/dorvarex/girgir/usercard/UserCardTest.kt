/*
 * Tests the user card in two rooms against stubbed server answers held by the ServerData rule,
 * which also records each request so the tests can decode what was sent. The voice-room test signs
 * in as user 42, enters room 9001 by its link and opens the card from the seat of user 7. The
 * blind-date tests build a bare screen with BlinddateViewModel and open the card through its
 * IUserCard API. Each test ends by clicking an action, then waits until the recorded request or
 * the changed view confirms the result.
 */
package com.dorvarex.girgir.usercard

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.axis.AxisServices
import auth.Account
import auth.IdGenerator
import auth.UserSession
import com.dorvarex.girgir.BlinddateViewModel
import com.dorvarex.girgir.GirGirApplication
import com.dorvarex.girgir.ServerData
import com.dorvarex.girgir.profile.api.IFollowService
import com.dorvarex.girgir.start.Host
import com.dorvarex.girgir.usercard.ui.UserCardDialog
import com.dorvarex.girgir.waitFor
import com.duowan.voice.room.LiveRoomActivity
import com.duowan.voice.room.roomlink.seat.SeatView
import com.duowan.voice.zeus.ZeusRoom
import com.girgir.proto.nano.GirgirUser
import com.jxinsurance.tcqianshou.R
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientChannel
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientLiveroom
import com.yy.spf.proto.nano.SpfRelationshipchain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/**
 * A user's card in a room, filled from the server's user info (girgirUser getUserInfos): the voice
 * room's seat opens it and blocks the user from it; the blind-date room's card (IUserCard) follows the
 * user, and on one's own card offers none of that.
 */
@RunWith(RobolectricTestRunner::class)
class UserCardTest {

    @get:Rule
    val server = ServerData()

    @Before
    fun setUp() {
        // Drops any relation state kept from an earlier test, so the card asks the server again.
        AxisServices.getService(IFollowService::class.java)!!.clearCache()
        // The card's texts the tests look for come from here: "Ann Lee" as the name and "25" as
        // the age.
        server.answer("girgirUser", "getUserInfos", GirgirUser.GetUserInfosResp::class.java,
            """{"code": 0, "userInfos": [{"uid": 7, "nickName": "Ann Lee", "age": 25, "gender": 0}]}""")
        // Neither following nor blocked, so the follow button starts with the R.string.follow
        // label.
        server.answer("spfRelationshipchain", "queryRelationStatus", SpfRelationshipchain.QueryRelationStatusResp::class.java,
            """{"code": 0, "following": false, "blocked": false}""")
        server.answer("spfRelationshipchain", "operateRelation", SpfRelationshipchain.OperateRelationResp::class.java, """{"code": 0}""")
    }

    @After
    fun tearDown() {
        // Dismisses dialogs left showing, so they do not carry over into the next test.
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { it.dismiss() }
        ZeusRoom.clear()
        // Saves an empty account as the last one, so no later test starts signed in as 42 or 7.
        IdGenerator.saveLastAccount(Account.Builder().build())
        IdGenerator.clearCache()
    }

    /**
     * Depth-first, parent before children; a view that is not a ViewGroup yields only itself.
     */
    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /**
     * Searches every window of the activity, so the card's views are found along with the screen's
     * own.
     */
    private fun shown(activity: Activity): List<View> = Host.windows(activity).flatMap { views(it) }.filter { it.isShown }

    /**
     * single() throws unless exactly one operateRelation request has been recorded, so use it only
     * before a second one is sent.
     */
    private fun operation(): SpfRelationshipchain.OperateRelationReq =
        SpfRelationshipchain.OperateRelationReq.parseFrom(server.received("operateRelation").single().data)

    @Test
    fun aVoiceRoomSeatOpensTheUsersCardAndTheCardBlocksTheUser() {
        server.answer("lpfm2Channel", "joinChannel", Lpfm2ClientChannel.JoinChannelResp::class.java,
            """{"baseResp": {"code": 0}, "data": {"seatType": 1}}""")
        // Puts user 7 on seat 1 of room 9001; the seat looked up below is the one bound to this
        // user.
        server.answer("lpfm2LiveRoom", "getLiveRoomInfo", Lpfm2ClientLiveroom.GetLiveRoomInfoResp::class.java,
            """{"base": {"code": 0}, "liveRoomInfo": {"channelInfo": {"sid": 9001, "title": "Night talk", "liveStatus": 1},
               "owUser": {"uid": 7, "nickName": "Ann"}, "baseInfo": {"liveBzType": 0},
               "interconnectInfos": [{"user": {"uid": 7, "nickName": "Ann"}, "userInfo": {"uid": 7, "nickName": "Ann"},
                 "seat": {"index": 1, "position": 1}, "position": {"uid": 1}, "type": 1, "micStatus": 1, "mediaType": 1, "linkStatus": 1}]}}""")
        val app = RuntimeEnvironment.getApplication() as GirGirApplication
        // Waits up to 10 s for the app's launch tasks to finish before an account is set.
        assertTrue(app.launchDispatcher.await(10_000))
        // User 42 is not user 7, so the card opened below belongs to another user and offers its
        // operations.
        val account = Account.Builder().withUserId(42L).withAutoLogin(true).build()
        IdGenerator.saveLastAccount(account)
        IdGenerator.updateAccount(account)
        // roomType=0 must lead to the voice room's LiveRoomActivity, as the next line asserts.
        val room = Host.start(Host.launcherIntent("girgir://entranceRoom?roomType=0&sid=9001&requestSeat=0&showGift=0&isChatRoom=0&from=test"))
        assertTrue(room is LiveRoomActivity)
        assertTrue(waitFor { shown(room).any { it is SeatView && it.userInfo?.uid == 7L } })

        // The click goes to the seat's rl_root child, not to the SeatView itself.
        shown(room).first { it is SeatView && it.userInfo?.uid == 7L }.findViewById<View>(com.duowan.voice.videochat.R.id.rl_root).performClick()

        // The card shows the user as the server tells them.
        assertTrue(Host.texts(room).toString(), waitFor { "Ann Lee" in Host.texts(room) })
        // The info request names exactly one user, 7.
        assertEquals(7L, GirgirUser.GetUserInfosReq.parseFrom(server.received("getUserInfos").last().data).uids.single())

        shown(room).first { it.id == com.duowan.voice.videochat.R.id.usercard_more }.performClick()
        assertTrue(waitFor { shown(room).any { it.id == com.duowan.voice.videochat.R.id.operate_block } })
        // The block waits for the user's relation status.
        assertTrue(waitFor { server.received("queryRelationStatus").isNotEmpty() })
        // The condition never holds, so this only lets 300 ms pass before the block is clicked.
        waitFor(300) { false }
        shown(room).first { it.id == com.duowan.voice.videochat.R.id.operate_block }.performClick()

        assertTrue(waitFor { server.received("operateRelation").isNotEmpty() })
        assertEquals(7L, operation().targetUid)
        // A block is sent as op 3 for target 7.
        assertEquals(3, operation().op)
    }

    /** The blind-date room's screen with its view model, opening a card the way the room's screen does. */
    private fun blinddateRoom(): Pair<FragmentActivity, IUserCard> {
        val screen = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val viewModel = ViewModelProvider(screen).get(BlinddateViewModel::class.java)
        // onCreate must run before getApi, or the IUserCard API is not yet there.
        viewModel.onCreate(screen)
        val card = viewModel.getApi(IUserCard::class.java)!!
        // The observer must be registered before showUserCard, since it is what turns each
        // requested user into a shown dialog.
        card.observeShowCardDialog(Observer { UserCardDialog.newInstance(it).showDialog(screen.supportFragmentManager) })
        return screen to card
    }

    @Test
    fun theBlinddateRoomsCardShowsTheUserFollowsAndBlocksThem() {
        // Signed in as 42, so the card for 7 offers follow and the more menu.
        UserSession.updateAccount(Account.Builder().withUserId(42L).build())
        val (screen, card) = blinddateRoom()

        card.showUserCard(7L)

        assertTrue(Host.texts(screen).toString(), waitFor { "Ann Lee" in Host.texts(screen) && "25" in Host.texts(screen) })
        assertTrue(shown(screen).any { it.id == R.id.usercard_more })
        val follow = shown(screen).first { it.id == R.id.tv_follow } as TextView
        assertEquals(screen.getString(R.string.follow), follow.text.toString())

        follow.performClick()

        assertTrue(waitFor { server.received("operateRelation").isNotEmpty() })
        assertEquals(7L, operation().targetUid)
        // A follow is sent as op 1; the label then turns to R.string.followed once the answer is
        // handled.
        assertEquals(1, operation().op)
        assertTrue(waitFor { follow.text.toString() == screen.getString(R.string.followed) })

        // Its operations block the user.
        shown(screen).first { it.id == R.id.usercard_more }.performClick()
        assertTrue(waitFor { shown(screen).any { it.id == R.id.operate_block } })
        waitFor(300) { false }
        shown(screen).first { it.id == R.id.operate_block }.performClick()
        // Two requests now: the follow, then the block, so last() below reads the block.
        assertTrue(waitFor { server.received("operateRelation").size == 2 })
        val block = SpfRelationshipchain.OperateRelationReq.parseFrom(server.received("operateRelation").last().data)
        assertEquals(7L, block.targetUid)
        assertEquals(3, block.op)
    }

    @Test
    fun aCardOpenWhenTheScreenIsRecreatedClosesInsteadOfCrashing() {
        UserSession.updateAccount(Account.Builder().withUserId(42L).build())
        // The controller is kept so that the screen can be recreated later.
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val viewModel = ViewModelProvider(controller.get()).get(BlinddateViewModel::class.java)
        viewModel.onCreate(controller.get())
        val card = viewModel.getApi(IUserCard::class.java)!!
        card.observeShowCardDialog(Observer { UserCardDialog.newInstance(it).showDialog(controller.get().supportFragmentManager) })
        card.showUserCard(7L)
        assertTrue(waitFor { "Ann Lee" in Host.texts(controller.get()) })

        // A rotation restores the card without its builder.
        controller.recreate()
        // Runs the work queued by the recreation before checking the fragments.
        Host.idle()

        // The restored card has no user to show, so the test expects it to be removed rather than
        // left open.
        assertTrue(waitFor { controller.get().supportFragmentManager.fragments.none { it is UserCardDialog } })
    }

    @Test
    fun onesOwnCardOffersNoFollowChatOrOperations() {
        // Signed in as 7, the same user whose card is opened.
        UserSession.updateAccount(Account.Builder().withUserId(7L).build())
        val (screen, card) = blinddateRoom()

        card.showUserCard(7L)

        assertTrue(waitFor { "Ann Lee" in Host.texts(screen) })
        // None of follow, chat or the more menu is shown on one's own card.
        assertTrue(shown(screen).none { it.id == R.id.tv_follow || it.id == R.id.tv_chat || it.id == R.id.usercard_more })
    }
}
