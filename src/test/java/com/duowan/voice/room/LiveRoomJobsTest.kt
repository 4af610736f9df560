/*
 * Runs the voice room end to end from the app's start. open() waits for launch work, signs in as
 * uid 42 and hands a girgir link to Host. answerRoom() scripts the join, room-info and role
 * replies that let the room count as entered. Tests then act through the room's views, through
 * dialogs searched across every window Host.windows lists, or through posted BroadcastEvents. They
 * check the requests ServerData recorded, ZeusRoom's state and the texts on screen. ZeusRoom,
 * ZeusSession and the signed-in account are shared by all tests, so tearDown dismisses dialogs,
 * closes any link left entered and resets the account.
 */
package com.duowan.voice.room

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import auth.Account
import auth.IdGenerator
import com.dorvarex.girgir.GirGirApplication
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.notification.ForegroundNotificationHelper
import com.dorvarex.girgir.framework.util.PullAppConfigUtils
import com.dorvarex.girgir.framework.widget.AvatarView
import com.dorvarex.girgir.ktv.KtvModule
import com.dorvarex.girgir.ServerData
import com.dorvarex.girgir.packed
import com.dorvarex.girgir.revenue.api.gift.VipEntranceInfo
import com.dorvarex.girgir.revenue.gift.giftbar.GiftBarDialog
import com.dorvarex.girgir.start.Host
import com.dorvarex.girgir.waitFor
import com.duowan.voice.room.exitminimize.ExitMinimizeDataSource
import com.duowan.voice.videochat.R
import com.duowan.voice.room.operate.RoomConsole
import com.duowan.voice.room.roomlink.seat.SeatListView
import com.duowan.voice.room.roomlink.seat.apply.LinkRecieveInviteDialog
import com.duowan.voice.zeus.ZeusRoom
import com.duowan.voice.zeus.ZeusSession
import com.duowan.voice.zeus.manager.ZeusStreamManager
import com.dorvarex.girgir.framework.viewmodel.SafeLiveData
import com.dorvarex.girgir.store.IMediaStore
import com.dorvarex.girgir.store.MediaStoreImpl
import app.axis.AxisServices
import com.girgir.proto.nano.GirgirLiveplay
import com.findyou.proto.nano.KtvPlayCenter
import com.girgir.proto.nano.GirgirUser
import com.google.gson.Gson
import com.google.protobuf.nano.MessageNano
import com.lorranex.turnover.proto.nano.TurnoverProto
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientChannel
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientInterconnect
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientLivepublish
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientLiveroom
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import tv.athena.core.sly.Sly
import tv.athena.service.api.event.BroadcastEvent
import java.io.File

/**
 * The voice room's jobs from the app's start, fed by the server stand-in: a girgir://entranceRoom
 * link opens the room and joins its channel; a room left is entered again, and so is another; a seat
 * is applied for and taken; the owner edits the room notice; a room that refuses entry closes; the
 * room's gift button sends a gift; a KTV room starts KTV.
 */
@RunWith(RobolectricTestRunner::class)
class LiveRoomJobsTest {

    /**
     * Scripts each service call's reply and records every request, which the tests parse back to
     * check the fields sent.
     */
    @get:Rule
    val server = ServerData()

    @After
    fun tearDown() {
        // ShadowDialog tracks dialogs across tests, so any left showing are dismissed before the
        // next test.
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { it.dismiss() }
        // The user leaves the room still entered (open or minimized), as the room's exit does.
        if (ZeusSession.sid != 0L) RoomConsole.closeLink(42L, true)
        // An empty account replaces uid 42 as the last one, and the cache is cleared, so no test
        // starts signed in from an earlier test.
        IdGenerator.saveLastAccount(Account.Builder().build())
        IdGenerator.clearCache()
    }

    /**
     * Other tests derive their links from this one by replacing the text sid=9001 or roomType=0,
     * so those parameters must stay spelled exactly as here.
     */
    private val link = "girgir://entranceRoom?roomType=0&sid=9001&requestSeat=0&showGift=0&isChatRoom=0&from=test"

    /**
     * One seat entry as JSON, carrying both user and userInfo and both seat and position. The same
     * string goes into getLiveRoomInfo replies and is also parsed by Gson into InterconnectInfo.
     */
    private fun seat(uid: Long, nick: String, position: Int) =
        """{"user": {"uid": $uid, "nickName": "$nick"}, "userInfo": {"uid": $uid, "nickName": "$nick"},
           "seat": {"index": $position, "position": $position}, "position": {"uid": $position}, "type": 1, "micStatus": 1, "mediaType": 1, "linkStatus": 1}"""

    /**
     * The seats are joined with commas into interconnectInfos, so an empty argument gives a room
     * with nobody seated, owner included. The string ends with the room-info object's closing
     * brace, which theOwnerUnlocksALockedRoom drops in order to add roomDetail.
     */
    private fun roomInfo(vararg seats: String, type: Int = 0, sid: Long = 9001) = """{"channelInfo": {"sid": $sid, "title": "Night talk", "liveStatus": 1},
        "owUser": {"uid": 7, "nickName": "Ann"}, "baseInfo": {"liveBzType": $type, "roomName": "Night talk"},
        "interconnectInfos": [${seats.joinToString()}]}"""

    /**
     * The server lets the user in and tells room [sid] as it stands ([seats], live type [type]); [roles] are the
     * user's roles in it, if any.
     */
    private fun answerRoom(roles: String? = null, seats: String = seat(7, "Ann", 1), type: Int = 0, sid: Long = 9001) {
        // With roles given, the user's own entry goes before the fixed entry for uid 7; its
        // trailing comma joins the two.
        val mine = if (roles == null) "" else "{\"sid\": \"9001\", \"user\": {\"uid\": 42}, \"roleId\": $roles},"
        // seatType 1 in the join reply comes with a success base code of 0.
        server.answer("lpfm2Channel", "joinChannel", Lpfm2ClientChannel.JoinChannelResp::class.java,
            """{"baseResp": {"code": 0}, "data": {"seatType": 1}}""")
        // The reply describes whatever sid was asked for, so a second room can be answered with
        // its own number.
        server.answer("lpfm2LiveRoom", "getLiveRoomInfo", Lpfm2ClientLiveroom.GetLiveRoomInfoResp::class.java,
            """{"base": {"code": 0}, "liveRoomInfo": ${roomInfo(seats, type = type, sid = sid)}}""")
        // The owner uid 7 always has role 255, the same role the owner tests give uid 42.
        server.answer("lpfm2Channel", "getChannelUserByRole", Lpfm2ClientChannel.GetChannelUserByRoleResp::class.java,
            """{"baseResp": {"code": 0}, "roleInfos": [$mine {"sid": "9001", "user": {"uid": 7}, "roleId": [255]}]}""")
    }

    /** The signed-in app opens [uri] as a link from outside. */
    private fun open(uri: String): Activity {
        val app = RuntimeEnvironment.getApplication() as GirGirApplication
        // await returns false if launch work has not finished within 10 s, which fails the test
        // before it signs in.
        assertTrue(app.launchDispatcher.await(10_000))
        val account = Account.Builder().withUserId(42L).withAutoLogin(true).build()
        // The account is both saved as the last one and made current, so the app opens signed in
        // as uid 42.
        IdGenerator.saveLastAccount(account)
        IdGenerator.updateAccount(account)
        // Callers check the type of whatever activity Host.start returns.
        return Host.start(Host.launcherIntent(uri))
    }

    /**
     * Flattens a view tree depth-first, each view before its children, so windows can be searched
     * by id or text.
     */
    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /** The shown view (in the room or a dialog over it) whose text is [text]. */
    private fun shownText(room: Activity, text: String): View =
        Host.windows(room).flatMap { views(it) }.first { it is TextView && it.isShown && it.text.toString() == text }

    /**
     * sid is the text the room title must end with; it must match the sid in uri.
     */
    private fun entered(uri: String = link, sid: String = "9001"): Activity {
        val room = open(uri)
        // The link must land on the room page itself, not a page in between.
        assertTrue(room is LiveRoomActivity)
        // The room's title and number at its top.
        assertTrue(Host.texts(room).toString(), waitFor { ZeusRoom.isLiving() && Host.texts(room).any { it.startsWith("Night talk") && it.endsWith(sid) } })
        // Returned only once ZeusRoom reports the room is live and the header shows, so callers
        // may act on the room at once.
        return room
    }

    /** The user leaves [room] by its exit option: the page closes. */
    private fun leave(room: Activity) {
        // The more icon opens a menu in another window, hence the search through Host.windows.
        room.findViewById<View>(R.id.icon_more).performClick()
        assertTrue(waitFor { Host.windows(room).flatMap { views(it) }.any { it.id == R.id.ll_leave && it.isShown } })
        Host.windows(room).flatMap { views(it) }.first { it.id == R.id.ll_leave }.performClick()
        // isFinishing is checked rather than destruction, since Robolectric does not run the
        // lifecycle by itself.
        assertTrue(waitFor { room.isFinishing })
    }

    /** [view] is drawn inside [room]'s window: shown, with a size, within the window's bounds. */
    private fun inWindow(room: Activity, view: View): Boolean {
        // Window coordinates are compared with the decor view's size. For example, a view 100 px
        // wide at x 1000 in a window 1080 px wide ends at 1100 and fails the check.
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val window = room.window.decorView
        return view.isShown && view.width > 0 && view.height > 0 && at[0] >= 0 && at[1] >= 0 &&
            at[0] + view.width <= window.width && at[1] + view.height <= window.height
    }

    @Test
    fun aRoomLinkOpensTheRoomAndJoinsIt() {
        answerRoom()
        // The owner's user info, which gives the name shown at the top.
        server.answer("girgirUser", "getUserInfos", GirgirUser.GetUserInfosResp::class.java,
            """{"code": 0, "userInfos": [{"uid": 7, "nickName": "Ann"}]}""")
        val room = entered()
        // single() also proves the room joined exactly once.
        val join = Lpfm2ClientChannel.JoinChannelReq.parseFrom(server.received("joinChannel").single().data)
        assertEquals(9001L, join.sid)
        // The join carries the signed-in uid 42 set by open().
        assertEquals(42L, join.uid)
        // The owner's name at the top, the owner on the first seat, the public screen and the bottom bar with its
        // gift button, all on the screen together.
        assertTrue(waitFor { room.findViewById<TextView>(R.id.tv_room_owner).text.toString() == "Ann" })
        // Matched by text across every window with inWindow, so a seat laid out off screen does
        // not count.
        assertTrue(Host.texts(room).toString(), waitFor { Host.windows(room).flatMap { views(it) }.any { it.id == R.id.tv_nickname && (it as TextView).text == "Ann" && inWindow(room, it) } })
        // The id's resource name is the failure message, so a failing check names the view.
        for (id in listOf(R.id.tv_room_title, R.id.tv_room_owner, R.id.room_public_screen_view, R.id.rpv_gift)) {
            // Each view is waited for on its own, since they are laid out at different times.
            assertTrue(room.resources.getResourceEntryName(id), waitFor { inWindow(room, room.findViewById(id)) })
        }
    }

    @Test
    fun aRoomLeftIsEnteredAgainAndSoIsAnotherRoom() {
        answerRoom()
        leave(entered())
        // Leaving must also send the channel exit to the server.
        assertTrue(waitFor { server.received("exitChannel").isNotEmpty() })
        // The same room again, then another: each shows its page, title and seats.
        val again = entered()
        assertTrue(waitFor { "Ann" in Host.texts(again) })
        leave(again)
        // Registered after the second leave, so the next entry is answered with room 9002 and a
        // single seat for uid 8.
        answerRoom(seats = seat(8, "Bob", 1), sid = 9002)
        // The expected sid text changes along with the link, since the title must end with 9002.
        val other = entered(link.replace("sid=9001", "sid=9002"), "9002")
        assertTrue(waitFor { "Bob" in Host.texts(other) })
    }

    /** The gift list of two gifts (Rose, then Heart) that the turnover gift service gives. */
    private fun answerGifts() {
        // Two gifts, ids 20 and 21, both visible; the details price them at 10 and 99 in currency
        // type 58.
        val list = """[{"propsId": 20, "visible": "true", "version": 1}, {"propsId": 21, "visible": "true", "version": 1}]"""
        val details = """[{"propsId": 20, "name": "Rose", "type": 1, "usable": "true", "desc": {}, "pricingList": [{"currencyAmount": 10, "currencyType": 58}]},
            {"propsId": 21, "name": "Heart", "type": 1, "usable": "true", "desc": {}, "pricingList": [{"currencyAmount": 99, "currencyType": 58}]}]"""
        // Both lists go into compressed-data fields, filled with packed(); the gift list also
        // carries md5Version m1.
        server.answer("TurnoverPropSvcYrpcService", "GetPropSimpleByAppId", TurnoverProto.GetPropSimpleByAppIdResponse::class.java, """{"compressData": "${packed(list)}", "md5Version": "m1"}""")
        server.answer("TurnoverPropSvcYrpcService", "GetPropDetailByAppId", TurnoverProto.GetPropDetailByAppIdResponse::class.java, """{"compressedData": "${packed(details)}"}""")
    }

    /** The room's gift button opens the gift bar; answers it once its gifts are listed. */
    private fun openGiftBar(room: Activity): GiftBarDialog {
        // The gift button is clicked only once it is shown, since a click on a hidden view may do
        // nothing.
        assertTrue(waitFor { room.findViewById<View>(R.id.rpv_gift).isShown })
        room.findViewById<View>(R.id.rpv_gift).performClick()
        // A lambda, so each call looks the dialog up afresh from the fragment manager.
        val bar = { (room as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<GiftBarDialog>().firstOrNull() }
        // Waits until the first gift page's RecyclerView lists both gifts before the bar is used.
        assertTrue(waitFor { (bar()?.view?.findViewById<View>(R.id.vp_gift_pop)?.findViewById<RecyclerView>(R.id.rv_gift_page)?.adapter?.itemCount ?: 0) == 2 })
        // Its receiver row.
        assertTrue(bar()!!.requireView().findViewById<View>(R.id.rl_top).isShown)
        // Returned only once its gifts are listed, so callers can pick and send at once.
        return bar()!!
    }

    @Test
    fun theRoomsGiftButtonSendsTheGiftToTheSeatedUserPickedInTheBar() {
        // Two seated users: uid 7 on seat 1 and uid 8 on seat 2.
        answerRoom(seats = "${seat(7, "Ann", 1)}, ${seat(8, "Bob", 2)}")
        answerGifts()
        // The reply's body names gift 20 and one piece, and the extra argument adds an x-ResCode
        // header of 1.
        server.answer("TurnoverSvcYrpcService", "ConsumeAndUse", TurnoverProto.GiftSendResult::class.java,
            """{"propsId": 20, "count": 1}""", """"headers": {"x-ResCode": "1"}""")
        val bar = openGiftBar(entered())
        val seated = bar.requireView().findViewById<RecyclerView>(R.id.rv_mic_users)
        // One row per seated user; the second row, index 1, is uid 8.
        assertTrue(waitFor { seated.childCount == 2 })
        seated.getChildAt(1).performClick()
        bar.requireView().findViewById<View>(R.id.tv_send).performClick()

        assertTrue(waitFor { server.received("ConsumeAndUse").isNotEmpty() })
        val request = TurnoverProto.ConsumeRequest.parseFrom(server.received("ConsumeAndUse").single().data)
        assertEquals(8L, request.recvUid)
        // No gift was picked, so gift 20, the first listed, is what the bar sends.
        assertEquals(20, request.propsId)
    }

    @Test
    fun theGiftBarShowsItsRecordEntryToAUserSeatedInTheRoom() {
        // The signed-in user 42 is seated on seat 2, so the user is seated in the room.
        answerRoom(seats = "${seat(7, "Ann", 1)}, ${seat(42, "Me", 2)}")
        answerGifts()
        val room = entered()
        // The config center names the page of the gifts received.
        File(server.dir, "app_config.json").writeText("""{"${AppConfigKey.GIFT_RECEIPT_RECORD_URL_CONFIG.key}": {"AndroidUrl": "http://localhost/records.html"}}""")
        // The config is refreshed and waited on before the bar opens, so the bar finds the record
        // URL already set.
        PullAppConfigUtils.refreshConfig()
        assertTrue(waitFor { AppConfigV2.getConfig(AppConfigKey.GIFT_RECEIPT_RECORD_URL_CONFIG).isNotEmpty() })
        val bar = openGiftBar(room)
        // The record entry shows only with both conditions met: the user is seated and the URL is
        // configured.
        assertTrue(bar.requireView().findViewById<View>(R.id.tv_gift_record).isShown)
    }

    @Test
    fun aGiftBarLinkOpensTheGiftBarOfTheRoomShown() {
        answerRoom()
        answerGifts()
        val room = entered()
        // A second link while the room is up: the bar opens in the existing room's fragment
        // manager, not in the activity this call returns.
        open("girgir://openGiftBar?sid=9001")
        assertTrue(waitFor { (room as FragmentActivity).supportFragmentManager.fragments.any { it is GiftBarDialog } })
    }

    @Test
    fun withNobodyToReceiveTheGiftBarSaysSoAndSendsNothing() {
        // An empty seat list: nobody, not even the owner, can receive a gift.
        answerRoom(seats = "")
        answerGifts()
        val bar = openGiftBar(entered())
        bar.requireView().findViewById<View>(R.id.tv_send).performClick()
        // The bar stays open (its toast names the missing receiver; Robolectric's Toast.makeText takes no null text,
        // so the toast itself is not shown here) and sends nothing.
        waitFor(300) { false }
        assertTrue(bar.isShowing())
        // No consume request in that time means nothing was sent.
        assertTrue(server.received("ConsumeAndUse").isEmpty())
    }

    /**
     * Entered by [uri], a KTV room (live type 8 in the link or in the room's info, [serverType]) shows its player area,
     * which asks the room's chosen songs.
     */
    private fun assertKtvStarts(uri: String, serverType: Int) {
        // serverType is the live type in the room info, independent of roomType in uri.
        answerRoom(type = serverType)
        val room = entered(uri)
        // Asking for the chosen songs is the sign that the KTV module has started.
        assertTrue(waitFor { server.received("getChoseSongList").isNotEmpty() })
        assertTrue(waitFor { room.findViewById<View>(R.id.ktv_order_song_btn)?.isShown == true })
        // The room's screen closed ends its KTV module.
        Host.controllers.first { it.get() === room }.pause().stop().destroy()
    }

    @Test
    fun aKtvRoomEnteredByLinkStartsKtv() = assertKtvStarts(link.replace("roomType=0", "roomType=8"), serverType = 0)

    @Test
    fun aRoomTheServerTellsIsKtvStartsKtvOnceTheRoomIsBuilt() = assertKtvStarts(link, serverType = 8)

    @Test
    fun aKtvRoomsSingerSeatShowsTheSingingLabelAndAnotherSeatItsUsersName() {
        // uid 7 on seat 1 and uid 8 on seat 2, in a KTV room.
        answerRoom(seats = "${seat(7, "Ann", 1)}, ${seat(8, "Bob", 2)}", type = 8)
        // The one chosen song's singerUid is 8, so uid 8 is the singer.
        server.answer("ktvPlayCenter", "getChoseSongList", KtvPlayCenter.GetChoseSongListResp::class.java,
            """{"code": 0, "data": {"songs": [{"id": "s1", "songName": "Song One", "duration": 200, "playToken": "t", "singerUid": 8, "singerNickname": "Bob"}]}}""")
        val room = entered(link.replace("roomType=0", "roomType=8"))
        // Maps a uid to the nickname text on that user's seat, or null if no seat holds that uid.
        val name = { uid: Long -> room.findViewById<SeatListView>(R.id.seatListView).seatViewList.firstOrNull { it.userInfo?.uid == uid }?.findViewById<TextView>(R.id.tv_nickname)?.text?.toString() }
        // The singer's seat shows the singing label in place of the name, while uid 7's seat keeps
        // its name.
        assertTrue(waitFor { name(8) == "演唱中" && name(7) == "Ann" })
        // Destroying this room's controller ends its KTV module before the next test.
        Host.controllers.first { it.get() === room }.pause().stop().destroy()
    }

    @Test
    fun aKtvRoomsCountOpensTheAudienceListWithItsUsersAvatars() {
        answerRoom(type = 8)
        // Ann, seated, stays in the list when the room keeps only its seated users.
        server.answer("lpfm2Channel", "getOnlineUserList", Lpfm2ClientChannel.GetOnlineUserListResp::class.java,
            """{"total": 2, "users": [{"user": {"uid": 7, "nickName": "Ann"}}, {"user": {"uid": 8, "nickName": "Bob"}}]}""")
        val room = entered(link.replace("roomType=0", "roomType=8"))
        // The KTV count button shows once the room is built as KTV.
        assertTrue(waitFor { room.findViewById<View>(R.id.fl_ktv_num)?.isShown == true })
        room.findViewById<View>(R.id.fl_ktv_num).performClick()
        val list = { Host.windows(room).flatMap { views(it) }.firstOrNull { it.id == R.id.rv_more_user_list } }
        // Passes once any shown avatar appears inside the list's view tree.
        assertTrue(waitFor { list()?.let { l -> views(l).any { it is AvatarView && it.isShown } } == true })
        Host.controllers.first { it.get() === room }.pause().stop().destroy()
    }

    @Test
    fun aKtvRoomsDirectLinkAnswersOnceTheServerSeatsTheUser() {
        answerRoom(type = 8)
        server.answer("girgirLivePlay", "applyLiveInterConnect", GirgirLiveplay.ApplyLiveInterConnectResp::class.java, """{"code": 0}""")
        server.answer("lpfm2Interconnect", "startInterconnect", Lpfm2ClientInterconnect.StartInterconnectResp::class.java,
            """{"baseResp": {"code": 0}}""")
        val room = entered(link.replace("roomType=0", "roomType=8"))
        // directToLink is called on the module's proxy only after the proxy points at this room.
        assertTrue(waitFor { KtvModule.getRoomConfig()?.roomProxy?.getRoomProxyContext() === room })
        // The KTV module takes a seat for the user straight away; the server takes the application.
        val answers = mutableListOf<Boolean>()
        // Every answer the callback gives is collected, so both a missing answer and an extra one
        // show.
        KtvModule.getRoomConfig()!!.roomProxy!!.directToLink { answers += it }
        // The apply was sent and the server took it: the room is enabled while the user waits.
        assertTrue(waitFor { server.received("applyLiveInterConnect").isNotEmpty() && ZeusRoom.roomEnabledLiveData.value == true })
        // Taking the application does not answer directToLink yet; only being seated does.
        assertEquals(emptyList<Boolean>(), answers)

        // The owner takes the application: the server's room broadcast seats the user, and the module hears so.
        val seated = Gson().fromJson(roomInfo(seat(7, "Ann", 1), seat(42, "Me", 2), type = 8), Lpfm2ClientLiveroom.LiveRoomInfo::class.java)
        Sly.post(BroadcastEvent(0L, 2L, 9001L, "lpfm2LiveRoom", "liveRoomInfoBroadcast", MessageNano.toByteArray(seated)))
        // Exactly one answer, true, once the broadcast seats the user.
        assertTrue(waitFor { answers == listOf(true) })
        Host.controllers.first { it.get() === room }.pause().stop().destroy()
    }

    @Test
    fun aSeatIsAppliedForAndTakenWhenTheServerSeatsTheUser() {
        answerRoom()
        server.answer("girgirLivePlay", "applyLiveInterConnect", GirgirLiveplay.ApplyLiveInterConnectResp::class.java, """{"code": 0}""")
        server.answer("lpfm2Interconnect", "startInterconnect", Lpfm2ClientInterconnect.StartInterconnectResp::class.java,
            """{"baseResp": {"code": 0}}""")
        val room = entered()
        // The apply button shows once the room has loaded.
        assertTrue(waitFor { room.findViewById<View>(R.id.ll_apply_link).isShown })

        room.findViewById<View>(R.id.ll_apply_link).performClick()
        assertTrue(waitFor { server.received("applyLiveInterConnect").isNotEmpty() })
        val apply = GirgirLiveplay.ApplyLiveInterConnectReq.parseFrom(server.received("applyLiveInterConnect").single().data)
        // The application names room 9001.
        assertEquals(9001L, apply.sid)
        // The server took the application: the user waits for a seat.
        assertTrue(waitFor { ZeusRoom.roomEnabledLiveData.value == true })

        // The owner takes the application: the server's room broadcast seats the user.
        val seated = Gson().fromJson(roomInfo(seat(7, "Ann", 1), seat(42, "Me", 2)), Lpfm2ClientLiveroom.LiveRoomInfo::class.java)
        Sly.post(BroadcastEvent(0L, 2L, 9001L, "lpfm2LiveRoom", "liveRoomInfoBroadcast", MessageNano.toByteArray(seated)))
        // The user's seating by broadcast leads to startInterconnect being sent.
        assertTrue(waitFor { server.received("startInterconnect").isNotEmpty() })
        // Both ZeusRoom's mic state and the shown name confirm uid 42 is on a seat.
        assertTrue(waitFor { ZeusRoom.isUserOnMic(42L) && "Me" in Host.texts(room) })
    }

    @Test
    fun noSeatIsAppliedForWhileTheOwnerIsAway() {
        // No seats, so the owner uid 7 is not on seat 1 either.
        answerRoom(seats = "")
        server.answer("girgirLivePlay", "applyLiveInterConnect", GirgirLiveplay.ApplyLiveInterConnectResp::class.java, """{"code": 0}""")
        val room = entered()
        assertTrue(waitFor { room.findViewById<View>(R.id.ll_apply_link).isShown })

        room.findViewById<View>(R.id.ll_apply_link).performClick()
        // waitFor with a condition that is never true lets 500 ms pass, after which the server
        // must still have no application.
        waitFor(500) { false }
        assertTrue(server.received("applyLiveInterConnect").isEmpty())
        // != true also passes when the value is null.
        assertTrue(ZeusRoom.roomEnabledLiveData.value != true)
    }

    @Test
    fun theOwnerEditsTheRoomNotice() {
        // The user has the same role 255 as the owner, which gives the more-option button.
        answerRoom(roles = "[255]")
        // The current notice the edit field is filled with.
        server.answer("lpfm2LivePublish", "getNotice", Lpfm2ClientLivepublish.LivePublishStatus::class.java, """{"content": "Be kind"}""")
        server.answer("lpfm2LivePublish", "setNotice", Lpfm2ClientLivepublish.SetNoticeResp::class.java, """{"header": {"code": 0}}""")
        val room = entered()
        assertTrue(waitFor { room.findViewById<View>(R.id.tv_more_option).isShown })

        room.findViewById<View>(R.id.tv_more_option).performClick()
        // Lets the menu open before its setting entry is searched for by text.
        waitFor(500) { false }
        shownText(room, room.getString(R.string.room_more_setting)).performClick()
        // The notice field is told apart by its hint, because the page may hold other edit fields.
        assertTrue(waitFor { Host.windows(room).flatMap { views(it) }.any { it is EditText && it.isShown && it.hint == room.getString(R.string.room_setting_notice_hint) } })
        val notice = Host.windows(room).flatMap { views(it) }.first { it is EditText && it.hint == room.getString(R.string.room_setting_notice_hint) } as EditText
        assertEquals("Be kind", notice.text.toString())
        notice.setText("Music night")
        // The confirm button is found by its text in whatever window shows it.
        shownText(room, room.getString(R.string.confirm)).performClick()

        assertTrue(waitFor { server.received("setNotice").isNotEmpty() })
        val req = Lpfm2ClientLivepublish.SetNoticeReq.parseFrom(server.received("setNotice").single().data)
        assertEquals(9001L, req.sid)
        assertEquals("Music night", req.notice)
        // After the reply, ZeusRoom's published data holds the new notice.
        assertTrue(waitFor { ZeusRoom.publishLiveData.value?.notice == "Music night" })
    }

    @Test
    fun theOwnerUnlocksALockedRoom() {
        answerRoom(roles = "[255]")
        // Registered after answerRoom's reply, for the same function. dropLast(1) reopens the
        // room-info object, so roomDetail with locked true lands inside it before the two closing
        // braces.
        server.answer("lpfm2LiveRoom", "getLiveRoomInfo", Lpfm2ClientLiveroom.GetLiveRoomInfoResp::class.java,
            """{"base": {"code": 0}, "liveRoomInfo": ${roomInfo(seat(7, "Ann", 1)).dropLast(1)}, "roomDetail": {"locked": true}}}""")
        // A successful reply to the unlock request.
        server.answer("lpfm2Channel", "unlockRoom", Lpfm2ClientChannel.UnlockRoomResp::class.java, """{"header": {"code": 0}}""")
        val room = entered()
        assertTrue(waitFor { room.findViewById<View>(R.id.tv_more_option).isShown })

        room.findViewById<View>(R.id.tv_more_option).performClick()
        // The menu offers unlock only because the room is locked.
        assertTrue(waitFor { room.getString(R.string.room_more_unlock) in Host.texts(room) })
        shownText(room, room.getString(R.string.room_more_unlock)).performClick()
        assertTrue(waitFor { Host.windows(room).flatMap { views(it) }.any { it.id == R.id.tv_common_dialog_confirm && it.isShown } })
        // The unlock asks for confirmation first; the shown confirm button is clicked.
        Host.windows(room).flatMap { views(it) }.first { it.id == R.id.tv_common_dialog_confirm && it.isShown }.performClick()

        assertTrue(waitFor { server.received("unlockRoom").isNotEmpty() })
        // The unlock names room 9001.
        assertEquals(9001L, Lpfm2ClientChannel.UnlockRoomReq.parseFrom(server.received("unlockRoom").single().data).sid)
    }

    @Test
    fun theOwnerOpensTheRoomsManagersWithItsOnlineUsers() {
        answerRoom(roles = "[255]")
        // The user 42 keeps role 255, and uid 7 is listed with role 200.
        server.answer("lpfm2Channel", "getChannelUserByRole", Lpfm2ClientChannel.GetChannelUserByRoleResp::class.java,
            """{"baseResp": {"code": 0}, "roleInfos": [{"sid": "9001", "user": {"uid": 42}, "roleId": [255]},
               {"sid": "9001", "user": {"uid": 7, "nickName": "Ann"}, "roleId": [200]}]}""")
        // One online user, uid 8, who has no role.
        server.answer("lpfm2Channel", "getOnlineUserList", Lpfm2ClientChannel.GetOnlineUserListResp::class.java,
            """{"total": 1, "users": [{"user": {"uid": 8, "nickName": "Bob"}}]}""")
        val room = entered()
        assertTrue(waitFor { room.findViewById<View>(R.id.tv_more_option).isShown })

        room.findViewById<View>(R.id.tv_more_option).performClick()
        assertTrue(waitFor { room.getString(R.string.room_more_managers) in Host.texts(room) })
        shownText(room, room.getString(R.string.room_more_managers)).performClick()
        // The owner, the manager, their count, and further down the online user who may be made one.
        val list = { Host.windows(room).flatMap { views(it) }.firstOrNull { it.id == R.id.room_rv_managers } as RecyclerView? }
        assertTrue(waitFor { list()?.adapter?.itemCount == 4 })
        val names = { views(list()!!).filter { it.id == R.id.imv_mgr_nickname && it.isShown }.map { (it as? TextView)?.text.toString() } }
        assertTrue(waitFor { "Ann" in names() })
        // Scrolls to index 3, the last of the four items, so that row is bound and its name shown.
        list()!!.scrollToPosition(3)
        assertTrue(waitFor { "Bob" in names() })
        // topSid is a string field, so the room number is compared as text.
        assertEquals("9001", Lpfm2ClientChannel.GetOnlineUserListReq.parseFrom(server.received("getOnlineUserList").first().data).topSid)
    }

    @Test
    fun theRoomInTheBackgroundShowsItsKeepAliveNotificationEachTimeAndNoneOnceLeft() {
        answerRoom()
        val room = entered()
        val page = Host.controllers.first { it.get() === room }
        // The first posted notification, or null if there is none.
        val shown = { shadowOf(room.getSystemService(NotificationManager::class.java)).allNotifications.firstOrNull() }
        // The keep-alive service counts as running while its connection is bound to the app.
        val keepAlive = { ForegroundNotificationHelper.connection in shadowOf(Host.app).boundServiceConnections }
        // Two trips, to show the notification comes back each time and is not shown only once.
        repeat(2) {
            // The user goes to the home screen: the room's page is paused and stopped; then comes back to it.
            // The notification is the keep-alive service's, bound (running) while it shows.
            page.pause().stop()
            // Advances the app's clock 1000 ms before the notification is checked.
            Host.runClock(1000)
            assertTrue("trip ${it + 1}", waitFor { shown() != null && keepAlive() })
            // The notification's title is the in-room text.
            assertEquals(room.getString(R.string.in_live_room), shown()!!.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
            page.restart().resume()
            // Back on the page, both the notification and the service binding are gone.
            assertTrue("trip ${it + 1}", waitFor { shown() == null && !keepAlive() })
        }
        leave(room)
        // Lets 300 ms pass after leaving, then checks that no notification has come back.
        waitFor(300) { false }
        assertEquals(null, shown())
    }

    @Test
    fun theRoomMinimizesToItsFloat() {
        answerRoom()
        // The overlay permission is granted so that the room can minimize to a floating view.
        ShadowSettings.setCanDrawOverlays(true)
        val room = entered()
        room.findViewById<View>(R.id.icon_more).performClick()
        assertTrue(waitFor { Host.windows(room).flatMap { views(it) }.any { it.id == R.id.ll_minimize && it.isShown } })
        // The minimize row is clicked in whichever window shows the menu.
        Host.windows(room).flatMap { views(it) }.first { it.id == R.id.ll_minimize }.performClick()

        // Minimizing closes the page, yet the room stays marked as minimized.
        assertTrue(waitFor { room.isFinishing })
        assertTrue(ExitMinimizeDataSource.isMinimized())
        // The floating view shows the room's name from the room info.
        assertEquals("Night talk", ZeusRoom.miniRoomView!!.findViewById<TextView>(R.id.mini_room_name).text.toString())
    }

    @Test
    fun aRoomThatRefusesEntryClosesWithTheJoinError() {
        // An empty reply body with an error of code 500 and desc refused, so the join fails.
        server.answer("lpfm2Channel", "joinChannel", Lpfm2ClientChannel.JoinChannelResp::class.java, "{}",
            """"error": {"code": 500, "desc": "refused"}""")
        // No answerRoom: only the join is scripted, since the room must close before it needs
        // anything else.
        val room = open(link)
        assertTrue(room is LiveRoomActivity)
        // The page closes by itself, with no user action.
        assertTrue(waitFor { room.isFinishing })
        // ZeusRoom does not treat the refused room as live.
        assertTrue(!ZeusRoom.isLiving())
        // The room's channel is left again.
        assertTrue(waitFor { server.received("exitChannel").isNotEmpty() })
    }

    @Test
    fun aJoinErrorsConfirmClosesItsDialogAndTheRoom() {
        answerRoom()
        // The join's base code is 7, and its message is a JSON string with the title and content
        // the dialog shows.
        server.answer("lpfm2Channel", "joinChannel", Lpfm2ClientChannel.JoinChannelResp::class.java,
            """{"baseResp": {"code": 7, "message": "{\"title\": \"Closed\", \"content\": \"The room is closed\"}"}}""")
        val room = open(link)
        val confirm = { Host.windows(room).flatMap { views(it) }.firstOrNull { it.id == R.id.tv_confirm && it.isShown } }
        // Waits for both the confirm button and the content text to show.
        assertTrue(waitFor { confirm() != null && "The room is closed" in Host.texts(room) })
        // The error stays in ZeusRoom after the room; later rooms start without it.
        ZeusRoom.roomTitleLiveData = SafeLiveData()
        confirm()!!.performClick()
        // One click closes both the dialog and the page.
        assertTrue(waitFor { room.isFinishing && confirm() == null })
    }

    @Test
    fun aSeatInviteLeftToRunOutTellsItsCallerItWasRefused() {
        answerRoom()
        val room = entered() as FragmentActivity
        // An invite with a countdown of 2.
        val invite = Lpfm2ClientInterconnect.ReceiveLinkInviteUnicast().apply { countdown = 2 }
        val refused = mutableListOf<Boolean>()
        // The last lambda records each value the dialog reports when the invite ends.
        LinkRecieveInviteDialog().configure(invite, null, 1, {}, { refused += it }).show(room)
        val dialog = { room.supportFragmentManager.findFragmentByTag("LinkRecieveInviteDialog") }
        assertTrue(waitFor { dialog() != null })
        // Runs the clock 3000 ms, which must be enough for the countdown of 2 to expire.
        Host.runClock(3000)
        assertTrue(waitFor { dialog() == null })
        // One report, false: the invite counts as refused when it runs out.
        assertEquals(listOf(false), refused)
    }

    @Test
    fun theUsersOwnSeatReachesTheMediaStoreWithNoStreamHandlerListening() {
        // The current account becomes uid 42 without a room, so the seat below counts as the
        // user's own.
        IdGenerator.updateAccount(Account.Builder().withUserId(42L).build())
        val mine = Gson().fromJson(seat(42, "Me", 2), Lpfm2ClientLiveroom.InterconnectInfo::class.java)
        // With an empty handler list, nothing listens for streams, so only the media store can
        // receive the seat.
        ZeusStreamManager.notifyHandlers(emptyList(), 2, 2, false, mine)
        // selfMic pairs the user's uid with the seat's position, 2.
        assertEquals(Pair(42L, 2), (AxisServices.getService(IMediaStore::class.java) as MediaStoreImpl).selfMic)
    }

    @Test
    fun aTextSentInTheRoomShowsOnItsPublicScreen() {
        answerRoom()
        val room = entered()
        room.findViewById<EditText>(R.id.et_room_chat_input).setText("Hello all")
        // Sends the text typed in the input field.
        room.findViewById<View>(R.id.btn_room_chat_send).performClick()
        // On failure the message lists every text on screen.
        assertTrue(Host.texts(room).toString(), waitFor { Host.texts(room).any { it.contains("Hello all") } })
    }

    /** The server's broadcast to room [sid] of Bob's [text]. */
    private fun talk(sid: Long, text: String) = BroadcastEvent(0L, 2L, sid, "girgirLivePlay", "commonBroadcast",
        MessageNano.toByteArray(GirgirLiveplay.CommonBroadcast().apply {
            // Type 1 with a TalkMessage packed into Any is what the room shows as a chat line.
            msgType = 1
            any = GirgirLiveplay.Any().apply {
                value = MessageNano.toByteArray(GirgirLiveplay.TalkMessage().apply {
                    message = text
                    // The sender is uid 9.
                    userInfo = GirgirUser.UserInfo().apply { uid = 9L; nickName = "Bob" }
                })
            }
        }))

    @Test
    fun aTalkMessageTheRoomBroadcastsShowsOnThePublicScreen() {
        answerRoom()
        val room = entered()
        // The other room's talk is posted first, so by the time this room's line shows, it has
        // already been handled.
        Sly.post(talk(9002L, "Hi elsewhere"))
        Sly.post(talk(9001L, "Hi here"))
        // This room's talk shows on its public screen.
        assertTrue(Host.texts(room).toString(), waitFor { Host.texts(room).any { it.contains("Hi here") } })
        // Another room's talk is not shown here.
        assertTrue(Host.texts(room).none { it.contains("Hi elsewhere") })
    }

    @Test
    fun aGiftTheRoomBroadcastsShowsItsLineWithTheSendersAvatar() {
        answerRoom()
        answerGifts()
        val room = entered()
        val gift = TurnoverProto.GiftBroadcastEvent().apply {
            // uid 8 sends gift 20 once to uid 7; the sender's nickname starts the line.
            uid = 8; senderNickname = "Bob"; recvUid = 7; recvNickname = "Ann"; propsId = 20; count = 1; comboHits = 1; usedChannel = 2012; expand = "{}"
        }
        // Its first argument is 1 where the other broadcasts here pass 0.
        Sly.post(BroadcastEvent(1L, 2L, 9001L, "TurnoverPbBroadcast", "PropUsed", MessageNano.toByteArray(gift)))
        // The gift line is matched by its text, which starts with the sender's name and then the
        // receiver's.
        val line = { views(room.findViewById(R.id.room_public_screen_view)).firstOrNull { it is TextView && it.isShown && it.text.startsWith("Bob 送给 Ann") } }
        assertTrue(Host.texts(room).toString(), waitFor { line() != null })
        // The avatar is looked for among the line's siblings, under its parent.
        assertTrue(views(line()!!.parent as View).any { it is AvatarView && it.isShown })
    }

    @Test
    fun aFollowOfTheUserTheRoomBroadcastsShowsItsLineWithTheFollowersName() {
        answerRoom()
        val room = entered()
        val follow = GirgirLiveplay.FollowBroadcastMessage().apply {
            userInfoA = GirgirUser.UserInfo().apply { uid = 9L; nickName = "Bob" }
            // uid 9 follows uid 42, the signed-in user.
            userInfoB = GirgirUser.UserInfo().apply { uid = 42L }
        }
        Sly.post(BroadcastEvent(0L, 2L, 9001L, "girgirLivePlay", "followBroadcast", MessageNano.toByteArray(follow)))
        // The expected text is the followed-by string formatted with the follower's nickname.
        val text = room.getString(R.string.room_befollowed, "Bob")
        assertTrue(Host.texts(room).toString(), waitFor { views(room.findViewById(R.id.room_public_screen_view)).any { it is TextView && it.isShown && it.text.toString() == text } })
    }

    @Test
    fun membersEnteringOneAfterAnotherEachPlayTheirEntranceEffectInTurn() {
        answerRoom()
        // The entrance player is the first child of the revenue SVGA container.
        val player = entered().findViewById<ViewGroup>(R.id.fl_revenue_svga_vip).getChildAt(0) as SVGAImageView
        // Each entrance as the room's chat passes it on from the server's broadcast (posted here as such: the room pages
        // of earlier tests, never destroyed, would pass a broadcast on again).
        fun enters(who: Long, name: String) = Sly.post(VipEntranceInfo(who, name, null, 1, "http://localhost/$name.svga", "", "came in"))
        // Each change of what the room's entrance player shows (the effect, whether it plays), a task of the main looper
        // at a time; the player stand-in ends an effect a task after it starts.
        val seen = mutableListOf<String>()
        // Runs main-looper tasks one at a time and records the player's source and playing state
        // only when it differs from the last entry, so each start and each end is recorded once.
        fun playOut() = with(shadowOf(Looper.getMainLooper())) {
            while (!isIdle) {
                runOneTask()
                (player.drawable as? SVGADrawable)?.let { "${it.videoItem.source} ${player.isAnimating}" }?.takeIf { it != seen.lastOrNull() }?.let { seen += it }
            }
        }
        // Ray enters while Noor's effect is under way, Lily once Ray's has ended.
        enters(11L, "Noor")
        // The second entrance comes before the first effect has played, so it must wait its turn.
        enters(12L, "Ray")
        playOut()
        // The third entrance comes only after the first two effects have played out.
        enters(13L, "Lily")
        playOut()
        // Each effect's source appears with true and then false, in entrance order, with no
        // overlap between effects.
        assertEquals(listOf("Noor", "Ray", "Lily").flatMap { listOf("http://localhost/$it.svga true", "http://localhost/$it.svga false") }, seen)
    }

    @Test
    fun aStartLivePageOpenedAfterAnotherWasClosedStaysOpen() {
        // sid=0 opens the start-live page rather than a room.
        val startLive = link.replace("sid=9001", "sid=0")
        val closed = open(startLive)
        // The page's own close button closes the first start-live page.
        closed.findViewById<View>(R.id.iv_prepare_close).performClick()
        assertTrue(waitFor { closed.isFinishing })
        // The second page opens after the first has closed.
        val page = open(startLive)
        assertTrue(page is LiveRoomActivity)
        // Lets 500 ms pass; the new page must not close along with the old one.
        waitFor(500) { false }
        assertTrue(!page.isFinishing)
    }
}
