package com.dorvarex.girgir.video

import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.dorvarex.girgir.BlinddateViewModel
import com.dorvarex.girgir.ILiveMidPlatform
import com.dorvarex.girgir.LiveExitHelper
import com.dorvarex.girgir.blinddate.IBlinddate
import com.dorvarex.girgir.chatroom.ChatTopMsgContainer
import com.dorvarex.girgir.chatroom.FreeChatRoomFragment
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.revenue.gift.giftbar.GiftBarDialog
import com.dorvarex.girgir.start.Host
import com.dorvarex.girgir.video.living.BlinddateLivingFragment
import com.dorvarex.girgir.video.living.seat.SeatListView
import com.dorvarex.girgir.waitFor
import com.duowan.voice.room.exitminimize.view.MiniRoomFloatView
import com.duowan.voice.videochat.api.IVideoChatService
import com.jxinsurance.tcqianshou.R
import com.syroren.im.HMR
import com.syroren.im.StandInChatRoomService
import com.syroren.im.StandInChatService
import com.syroren.im.model.chat.Message
import com.syroren.im.model.chat.contents.Text
import chat.ChatRoomMember
import ids.ChatRoom
import flavor.CivilizationHolder
import com.google.protobuf.nano.MessageNano
import com.yy.liveplatform.proto.nano.LpfChannel
import com.yy.liveplatform.proto.nano.LpfLiveroomtemplateV2
import com.yy.liveplatform.proto.nano.LpfUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.shadows.ShadowToast
import tv.athena.core.axis.Axis
import tv.athena.core.sly.SlyBus
import tv.athena.service.api.event.BroadcastEvent

/**
 * The blind-date room entered by a user who is not its host (user 42 signed in): the room's screen
 * shows its living page, which enters the room's channel (lpfChannel entranceChannel) while the
 * room's channel component joins its chat room; the chat room follows the room's sid. The channel's
 * answer lays out the room's seats, or closes the page on a refusal.
 */
@RunWith(RobolectricTestRunner::class)
class BlinddateAudienceTest {

    @get:Rule
    val room = BlinddateRoomSetup()

    private fun chatRooms() = StandInChatRoomService.get().joinedRooms().map { it.id }

    /** The signed-in user opens room 5001 as the home page's recommended room opens it; answers its screen. */
    private fun enter(): BlinddateActivity {
        room.signIn()
        Axis.getService(IBlinddate::class.java)!!.toBlinddate(Host.app, "9", 5001L)
        return Host.start(shadowOf(Host.app).nextStartedActivity) as BlinddateActivity
    }

    @Test
    fun anAudienceEntersARoomAndJoinsItsChannelAndChatRoom() {
        room.server.answer("lpfChannel", "entranceChannel", LpfChannel.EntranceChannelResp::class.java,
            """{"code": 0, "liveBzType": ${SeatListView.audioLive()}}""")
        // The room's info, loaded as the room is built (before the page has entered): 7 on the first mic.
        room.server.answer("lpfLiveRoomTemplateV2", "getLiveRoomInfoV2", LpfLiveroomtemplateV2.GetLiveRoomInfoRespV2::class.java,
            """{"code": 0, "liveRoomInfo": {"channelInfo": {"title": "Date night"},
                "interconnectStreamInfos": [{"user": {"uid": 7}, "positionInfo": {"position": 1}, "liveStatus": 1}]}}""")
        val page = enter()
        assertTrue(waitFor { page.supportFragmentManager.findFragmentByTag("TAG_LIVING") is BlinddateLivingFragment })

        assertTrue(waitFor { room.server.received("entranceChannel").isNotEmpty() })
        val enter = LpfChannel.EntranceChannelReq.parseFrom(room.server.received("entranceChannel").single().data)
        assertEquals(5001L, enter.sid)
        assertEquals(42L, enter.uid)
        assertTrue(enter.op)
        assertTrue(chatRooms().toString(), 5001L in chatRooms())
        // The channel's answer reaches the page: the seats of the room's type, with the room's mics as its info has
        // them, then as they change.
        val living = page.supportFragmentManager.findFragmentByTag("TAG_LIVING") as BlinddateLivingFragment
        val seats = { living.view?.findViewById<SeatListView>(R.id.seatListView) }
        assertTrue(waitFor { seats()?.seatType == SeatListView.audioLive() })
        assertTrue(waitFor { seats()!!.seatViewList[0].userInfo?.uid == 7L })
        // The header of the joined room: its title and number.
        val header = { id: Int -> living.view?.findViewById<TextView>(id)?.text?.toString() }
        assertTrue(waitFor { header(R.id.living_room_header_host_info_name) == "Date night" && header(R.id.tv_sid) == page.getString(R.string.sid, 5001L) })
        SlyBus.sendMessage(BroadcastEvent(0L, 2L, 5001L, "lpfLiveRoomTemplateV2", "liveRoomInfoBroadcastV2",
            MessageNano.toByteArray(LpfLiveroomtemplateV2.LiveRoomInfoV2().apply {
                interconnectStreamInfos = arrayOf(LpfLiveroomtemplateV2.LiveInterconnectStreamInfo().apply {
                    user = LpfUser.UserInfo().apply { uid = 8L }
                    positionInfo = LpfLiveroomtemplateV2.PositionInfo().apply { position = 2 }
                    liveStatus = 1
                })
            })))
        assertTrue(waitFor { seats()!!.seatViewList[1].userInfo?.uid == 8L })
    }

    /** The bottom bar's message button counts the chats with texts unread: two from 1001 and one from 1002 make 2. */
    @Test
    fun theMessageButtonCountsTheChatsWithUnreadTexts() {
        room.server.answer("lpfChannel", "entranceChannel", LpfChannel.EntranceChannelResp::class.java,
            """{"code": 0, "liveBzType": ${SeatListView.audioLive()}}""")
        val page = enter()
        assertTrue(waitFor { HMR.getState() == HMR.State.Opened })
        listOf(1001L, 1001L, 1002L).forEach { StandInChatService.get().receiveText(it, "hi") }
        val count = { page.findViewById<View?>(R.id.bottom_msg)?.findViewById<TextView>(R.id.tv_message)?.takeIf { it.isShown }?.text?.toString() }
        waitFor { count() == "2" }
        assertEquals("2", count())
    }

    @Test
    fun aRoomMinimizedToItsFloatComesBackOnTheFloatsTap() {
        room.server.answer("lpfChannel", "entranceChannel", LpfChannel.EntranceChannelResp::class.java,
            """{"code": 0, "liveBzType": ${SeatListView.audioLive()}}""")
        room.server.answer("lpfLiveRoomTemplateV2", "getLiveRoomInfoV2", LpfLiveroomtemplateV2.GetLiveRoomInfoRespV2::class.java,
            """{"code": 0, "liveRoomInfo": {"channelInfo": {"sid": 5006, "title": "Date night"}, "liveBzType": ${SeatListView.audioLive()},
                "interconnectStreamInfos": [{"user": {"uid": 7}, "positionInfo": {"position": 1}, "liveStatus": 1}]}}""")
        room.signIn()
        // The main screen, then date room 5006 by its link over it.
        Host.start(Host.launcherIntent(null))
        val page = Host.start(Host.launcherIntent("girgir://entranceRoom?roomType=${SeatListView.videoLive()}&sid=5006&requestSeat=0&showGift=0&isChatRoom=0&from=test")) as BlinddateActivity
        val living = { p: BlinddateActivity -> p.supportFragmentManager.findFragmentByTag("TAG_LIVING")?.view }
        assertTrue(waitFor { living(page)?.findViewById<SeatListView>(R.id.seatListView)?.seatViewList?.firstOrNull()?.userInfo?.uid == 7L })

        // The header's close, then 最小化: the page goes, the room stays entered and its float shows its title.
        living(page)!!.findViewById<View>(R.id.living_room_header_iv_close).performClick()
        assertTrue(waitFor { Host.windows(page).any { it.findViewById<View>(R.id.ll_minimize)?.isShown == true } })
        Host.windows(page).firstNotNullOf { it.findViewById<View>(R.id.ll_minimize) }.performClick()
        assertTrue(waitFor { page.isFinishing })
        Host.controllers.first { it.get() === page }.pause().stop().destroy()
        val float = { Shadow.extract<ShadowWindowManagerImpl>(Host.app.getSystemService(WindowManager::class.java)).views.filterIsInstance<MiniRoomFloatView>().singleOrNull() }
        assertTrue(waitFor { float()?.findViewById<TextView>(R.id.mini_room_name)?.text?.toString() == "Date night" })
        assertTrue(Axis.getService(IVideoChatService::class.java)!!.hasJoinRoom())
        assertTrue(Axis.getService(IVideoChatService::class.java)!!.isLiveRoomMinimized())

        // A tap on the float: the room's page again, its seats and header as they were, the room not entered anew.
        float()!!.performClick()
        val back = Host.start(shadowOf(Host.app).nextStartedActivity) as BlinddateActivity
        assertTrue(waitFor { living(back)?.findViewById<SeatListView>(R.id.seatListView)?.seatViewList?.firstOrNull()?.userInfo?.uid == 7L })
        assertTrue(waitFor { living(back)?.findViewById<TextView>(R.id.living_room_header_host_info_name)?.text?.toString() == "Date night" })
        assertEquals(1, room.server.received("entranceChannel").size)
        assertEquals(null, float())
        // The page is back in place of its float: the room counts as minimized no more.
        assertFalse(Axis.getService(IVideoChatService::class.java)!!.isLiveRoomMinimized())
    }

    @Test
    fun aDateRoomRejoinsItsChatRoomAndAsksItsAdminsAgainBackFromTheBackground() {
        room.server.answer("lpfChannel", "entranceChannel", LpfChannel.EntranceChannelResp::class.java,
            """{"code": 0, "liveBzType": ${SeatListView.audioLive()}}""")
        room.signIn()
        val page = Host.start(Host.launcherIntent("girgir://entranceRoom?roomType=${SeatListView.videoLive()}&sid=5006&requestSeat=0&showGift=0&isChatRoom=0&from=test")) as BlinddateActivity
        val asked = { listOf("getChannelManagers", "getChannelRole").map { room.server.received(it).size } }
        assertTrue(waitFor { 5006L in chatRooms() && asked()[0] > 0 })
        val before = asked()
        // The home key; while the app is away the chat room lets the user go. Back in the room: it is joined again,
        // and the admins and the user's role asked again.
        val controller = Host.controllers.first { it.get() === page }
        controller.pause().stop()
        Host.runClock(1000)
        StandInChatRoomService.get().notifyMemberLeaved(ChatRoom(5006L), listOf(ids.ChatRoomMember(42L)), 0, "")
        assertFalse(5006L in chatRooms())
        controller.restart().resume()
        assertTrue(waitFor { 5006L in chatRooms() && asked().zip(before).all { (now, was) -> now > was } })
    }

    @Test
    fun anEntryTheServerRefusesShowsTheFailureAndClosesThePage() {
        room.server.answer("lpfChannel", "entranceChannel", LpfChannel.EntranceChannelResp::class.java, "{}",
            """"error": {"code": 500, "desc": "refused"}""")
        val page = enter()
        assertTrue(waitFor { page.isFinishing })
        assertEquals(page.getString(R.string.enter_room_failure), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aChatRoomLinkOpensTheFreeChatRoomWhereAPinnedMessageShowsOnTop() {
        room.server.answer("lpfChannel", "entranceChannel", LpfChannel.EntranceChannelResp::class.java, """{"code": 0}""")
        // A chat room: channel type 3.
        room.server.answer("lpfLiveRoomTemplateV2", "getLiveRoomInfoV2", LpfLiveroomtemplateV2.GetLiveRoomInfoRespV2::class.java,
            """{"code": 0, "liveRoomInfo": {"channelInfo": {"sid": 5001, "title": "Night talk", "channelType": 3}}}""")
        room.signIn()
        // The config center's chat room config (as AppConfigV2 keeps it): a pinned message stays 10 s.
        val config = AppConfigKey.CHAT_ROOM_COMMON_CONFIG.key
        CivilizationHolder.getStore()!!.putString(config, """{"chatRoomTopMsgStaySecond": 10}""")
        try {
            val page = Host.start(Host.launcherIntent("girgir://entranceRoom?roomType=0&sid=5001&requestSeat=0&showGift=0&isChatRoom=1&from=test"))
            assertTrue(page.toString(), page is BlinddateActivity)
            val chat = { (page as BlinddateActivity).supportFragmentManager.fragments.filterIsInstance<FreeChatRoomFragment>().singleOrNull() }
            assertTrue(waitFor { chat() != null && room.server.received("entranceChannel").isNotEmpty() && 5001L in chatRooms() })
            // Its header: the room's title.
            assertTrue(waitFor { chat()?.view?.findViewById<TextView>(R.id.living_room_header_host_info_name)?.text?.toString() == "Night talk" })

            // Another member (9) pins a message in the chat room: the room shows it on top.
            StandInChatService.get().receive(Message(ChatRoom(5001L), Text("Anyone up for a talk?")).apply {
                sender = ChatRoomMember(9L)
                appExtra = """{"type": 12, "nick_name": "Lily"}"""
            })
            val top = { chat()?.view?.findViewById<ChatTopMsgContainer>(R.id.chatTopMsgContainer) }
            val text = { id: Int -> top()!!.findViewById<TextView>(id).text.toString() }
            assertTrue(waitFor { top()?.isShown == true && text(R.id.tv_msg) == "Anyone up for a talk?" && text(R.id.tv_nickname) == "Lily:" })
        } finally {
            CivilizationHolder.getStore()!!.putString(config, "")
            AppConfigV2.cache.remove(config)
        }
    }

    @Test
    fun aChatRoomEnteredAfterAnotherShowsNoneOfTheOthersMessages() {
        room.server.answer("lpfChannel", "entranceChannel", LpfChannel.EntranceChannelResp::class.java, """{"code": 0}""")
        room.signIn()
        // The chat room [sid] opened by its link; answers its page once it has joined and shows its title.
        fun enter(sid: Long): BlinddateActivity {
            room.server.answer("lpfLiveRoomTemplateV2", "getLiveRoomInfoV2", LpfLiveroomtemplateV2.GetLiveRoomInfoRespV2::class.java,
                """{"code": 0, "liveRoomInfo": {"channelInfo": {"sid": $sid, "title": "Room $sid", "channelType": 3}}}""")
            val page = Host.start(Host.launcherIntent("girgir://entranceRoom?roomType=0&sid=$sid&requestSeat=0&showGift=0&isChatRoom=1&from=test")) as BlinddateActivity
            val title = { page.supportFragmentManager.fragments.filterIsInstance<FreeChatRoomFragment>().singleOrNull()?.view?.findViewById<TextView>(R.id.living_room_header_host_info_name)?.text?.toString() }
            assertTrue(waitFor { sid in chatRooms() && title() == "Room $sid" })
            return page
        }
        val first = enter(5101L)
        // Two members write in 5101, and one pins a message.
        val lines = listOf("Hello from Lily" to 0, "Tom says hi" to 0, "Pinned by Lily" to 12)
        lines.forEachIndexed { i, (text, type) ->
            StandInChatService.get().receive(Message(ChatRoom(5101L), Text(text)).apply {
                sender = ChatRoomMember(9L + i % 2)
                appExtra = """{"type": $type, "nick_name": "${if (i % 2 == 0) "Lily" else "Tom"}"}"""
            })
        }
        assertTrue(Host.texts(first).toString(), waitFor { lines.all { (text, _) -> Host.texts(first).any { it.contains(text) } } })
        // The user goes back from the room (minimized, it stays entered), and later enters chat room 5102: 5101 is
        // left, and 5102 shows none of 5101's messages, nor its pin.
        first.findViewById<View>(R.id.living_room_header_iv_close).performClick()
        assertTrue(waitFor { first.isFinishing })
        Host.controllers.first { it.get() === first }.pause().stop().destroy()
        val second = enter(5102L)
        assertTrue(waitFor { 5101L !in chatRooms() })
        waitFor(500) { false }
        assertTrue(Host.texts(second).toString(), Host.texts(second).none { shown -> lines.any { shown.contains(it.first) } })
    }

    @Test
    fun aChatRoomLinkWithShowGiftOpensTheGiftPanelOnEntering() {
        room.server.answer("lpfChannel", "entranceChannel", LpfChannel.EntranceChannelResp::class.java, """{"code": 0}""")
        room.server.answer("lpfLiveRoomTemplateV2", "getLiveRoomInfoV2", LpfLiveroomtemplateV2.GetLiveRoomInfoRespV2::class.java,
            """{"code": 0, "liveRoomInfo": {"channelInfo": {"sid": 5001, "channelType": 3}, "owUser": {"uid": 7, "nickName": "Ann"}}}""")
        room.signIn()
        val page = Host.start(Host.launcherIntent("girgir://entranceRoom?roomType=0&sid=5001&requestSeat=0&showGift=1&isChatRoom=1&from=test"))
        assertTrue(page.toString(), page is BlinddateActivity)
        // Once entered, the room's owner comes with its info: the gift panel opens.
        assertTrue(waitFor { (page as BlinddateActivity).supportFragmentManager.fragments.any { it is GiftBarDialog } })
    }

    @Test
    fun theChatRoomIsJoinedOnceTheRoomHasItsSidAndLeftWithTheRoom() {
        room.signIn()
        // The host's room before it goes live: no sid yet, no chat room.
        val screen = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val viewModel = ViewModelProvider(screen.get()).get(BlinddateViewModel::class.java)
        viewModel.onCreate(screen.get())
        assertFalse(chatRooms().toString(), 77L in chatRooms())

        // The prepare page hands the room its channel: the chat room is joined.
        viewModel.getApi(ILiveMidPlatform::class.java)!!.changeMidPlatformSid(77L)
        assertTrue(chatRooms().toString(), 77L in chatRooms())

        LiveExitHelper.instance.leaveRoom()
        assertFalse(chatRooms().toString(), 77L in chatRooms())
        screen.pause().stop().destroy()
    }
}
