/*
 * Tests the public screen module that LiveExitHelper returns, with uid 42 signed in. One test
 * posts two follow broadcasts and expects only the one whose followed user is 42 to add a message.
 * The other bans the user through IOrderPunish and checks that a chat line is dropped with a
 * toast. It then lifts the ban and expects the line to reach the chat room with the sender's uid
 * and nickname. ChatRoomImpl's messages are cleared before and after each test, and the account is
 * reset at the end.
 */
package com.dorvarex.girgir.publicscreen

import app.axis.AxisServices
import auth.Account
import auth.IdGenerator
import com.dorvarex.girgir.LiveExitHelper
import com.dorvarex.girgir.ServerData
import com.dorvarex.girgir.orderreview.IOrderPunish
import com.dorvarex.girgir.orderreview.OrderPunishImpl
import com.dorvarex.girgir.waitFor
import com.girgir.proto.nano.GirgirLiveplay
import com.girgir.proto.nano.GirgirRcs
import com.girgir.proto.nano.GirgirUser
import com.google.protobuf.nano.MessageNano
import com.jxinsurance.tcqianshou.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import tv.athena.core.sly.Sly
import tv.athena.live.component.business.chatroom.ChatRoomImpl
import tv.athena.service.api.event.BroadcastEvent

/** The blind-date room's public screen, as the room's module that LiveExitHelper hands out. */
@RunWith(RobolectricTestRunner::class)
class PubScreenTest {
    @get:Rule
    val server = ServerData()

    /**
     * A getter, so each read asks LiveExitHelper again rather than holding one instance.
     */
    private val screen get() = LiveExitHelper.getInstance().getService(IPublicScreen::class.java)!!

    @Before
    fun signIn() {
        IdGenerator.updateAccount(Account.Builder().withUserId(42L).withAutoLogin(true).build())
        // Called so messages(), read on the class rather than on this instance, starts empty.
        ChatRoomImpl().onClear()
    }

    @After
    fun tearDown() {
        ChatRoomImpl().onClear()
        // An empty account is saved as the last one and the cache cleared, so uid 42 and its
        // auto-login flag are not left for later tests.
        IdGenerator.saveLastAccount(Account.Builder().build())
        IdGenerator.clearCache()
    }

    /**
     * Builds a followBroadcast event for girgirLivePlay whose payload says user 9, Bob, followed
     * the given uid; the other arguments stay fixed in both posts.
     */
    private fun follow(followed: Long) = BroadcastEvent(0L, 2L, 9001L, "girgirLivePlay", "followBroadcast",
        MessageNano.toByteArray(GirgirLiveplay.FollowBroadcastMessage().apply {
            userInfoA = GirgirUser.UserInfo().apply { uid = 9L; nickName = "Bob" }
            userInfoB = GirgirUser.UserInfo().apply { uid = followed }
        }))

    @Test
    fun aFollowOfTheUserThatTheServerBroadcastsShowsOnThePublicScreen() {
        // The bare read resolves the module before any event is posted.
        screen
        // A follow between two others, neither of them on a seat, is not shown.
        Sly.post(follow(10L))
        // The follow of 42 must add a message; single() below also proves the follow of 10 added
        // none.
        Sly.post(follow(42L))
        assertTrue(waitFor { ChatRoomImpl.messages().isNotEmpty() })
        val notice = ChatRoomImpl.messages().single()
        // The notice must have type 3, Bob as follower nickname and follow notice type "0".
        assertEquals(3, notice.type)
        assertEquals("Bob", notice.mInfoMap["follower_nick_name"])
        assertEquals("0", notice.mInfoMap["follow_notice_type"])
    }

    @Test
    fun aUserBannedFromThePublicScreenSendsNothingToTheRoom() {
        val punish = AxisServices.getService(IOrderPunish::class.java)!!
        // The banned answer is registered before the query; waitFor returns whether the condition
        // held, which assertTrue checks.
        server.answer("girgirRcs", "queryBannedStatus", GirgirRcs.QueryBannedStatusResp::class.java, """{"code": 0, "banned": true}""")
        punish.queryBannedStatus(OrderPunishImpl.BAN_TYPE_PUB_SCREEN, null)
        assertTrue(waitFor { !punish.canSendPubScreenMsg() })

        // Sending while banned must add nothing to the room and show the no-chat toast instead.
        screen.sendChatInputMessage("Hello")
        assertTrue(ChatRoomImpl.messages().isEmpty())
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.order_punish_no_chat), ShadowToast.getTextOfLatestToast())

        // An unbanned answer for a new query must allow sending again.
        server.answer("girgirRcs", "queryBannedStatus", GirgirRcs.QueryBannedStatusResp::class.java, """{"code": 0, "banned": false}""")
        punish.queryBannedStatus(OrderPunishImpl.BAN_TYPE_PUB_SCREEN, null)
        assertTrue(waitFor { punish.canSendPubScreenMsg() })
        screen.sendChatInputMessage("Hello")
        // Exactly one message must be in the room, the line sent after the ban was lifted,
        // carrying the signed-in uid 42 and a non-empty sender nickname.
        val sent = ChatRoomImpl.messages().single()
        assertEquals("Hello", sent.message)
        assertEquals(42L, sent.uid)
        assertFalse(sent.mSenderNickName.isNullOrEmpty())
    }
}
