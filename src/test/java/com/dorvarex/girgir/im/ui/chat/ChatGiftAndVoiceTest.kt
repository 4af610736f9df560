/*
 * Drives the chat screen under Robolectric while a server rule returns canned replies to the gift
 * catalogue and gift-send calls. Messages enter either through the repository or through the chat
 * service's receive path, and the screen opens only after they are stored, so its rows are built
 * from stored data. Most tests go in the same order: store or receive, wait until the repository
 * holds the messages, open ChatActivity, lay out the RecyclerView, then poll rows by view id.
 * Sends are checked both on screen and in what the server or chat service recorded.
 */
package com.dorvarex.girgir.im.ui.chat

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.os.Parcel
import android.view.MotionEvent
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.syroren.im.StandInChatService
import com.syroren.im.model.chat.contents.Audio
import com.syroren.im.model.chat.contents.Image
import com.yy.imagepicker.image.bean.ImageItem
import com.yy.imagepicker.image.ui.ImageGridActivity
import flavor.CivilizationHolder
import java.io.File
import java.util.concurrent.TimeUnit
import android.app.Activity
import android.app.Application
import android.graphics.drawable.AnimationDrawable
import android.view.View
import android.text.Spanned
import android.text.style.ClickableSpan
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.game.GameType
import com.dorvarex.girgir.game.IGame
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.axis.AxisServices
import auth.Account
import auth.UserSession
import com.dorvarex.girgir.ServerData
import com.dorvarex.girgir.framework.util.ScreenUtils
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.ChatFrom
import com.dorvarex.girgir.im.data.IMDataRepository
import com.dorvarex.girgir.im.data.entity.AudioInfo
import com.dorvarex.girgir.im.data.entity.DynamicImgInfo
import com.dorvarex.girgir.im.data.entity.IMGiftInfo
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.MsgType
import com.dorvarex.girgir.im.data.entity.SweetKissInfo
import com.dorvarex.girgir.im.data.entity.SystemMsgInfo
import com.dorvarex.girgir.im.data.entity.User
import com.dorvarex.girgir.im.data.entity.info.UnblockVideoInfo
import com.dorvarex.girgir.im.ui.chat.sweetkiss.SweetKissDialog
import com.dorvarex.girgir.im.util.span.RichTextTipBuilder
import com.dorvarex.girgir.mediaservice.api.IMediaService
import com.dorvarex.girgir.packed
import com.dorvarex.girgir.revenue.api.charge.IPayUIService
import com.dorvarex.girgir.revenue.gift.giftbar.GiftBarDialog
import com.dorvarex.girgir.schemalaunch.UriServiceImpl
import com.dorvarex.girgir.waitFor
import com.lorranex.turnover.proto.nano.TurnoverProto
import com.syroren.im.HMR
import com.syroren.im.model.chat.AppContent
import com.syroren.im.model.chat.Message
import com.syroren.im.model.chat.store.MessageStoreStrategy
import com.yy.spf.proto.nano.SpfImcustom
import com.google.protobuf.nano.MessageNano
import chat.ChatRoomMember
import im.chat.ChatTypes
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import tv.athena.util.AppContextHolder

/**
 * Gifts and voice in a chat: the input's gift button opens the gift panel and a gift sent shows as
 * a gift message; a gift arriving shows its count and expiry tip in its row (GiftHolder); a gift
 * sent from an invite row shows as sent; a video-unlock invitation's button sends the gift it names;
 * a voice row plays; a rich system notice shows its tip with its link, a game message its result
 * picture; a chat-expired tip shows the nickname it names as written.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChatGiftAndVoiceTest {

    /**
     * answer() registers replies by service and method name, and received() returns the requests
     * made. Each test registers its answers before the code under test calls.
     */
    @get:Rule
    val server = ServerData(connect = false)

    /**
     * This is the logged-in user's uid, and the others are peers. eve and fay are never stored as
     * users.
     */
    private val me = 7301L
    private val ann = 7302L
    private val bea = 7303L
    private val cat = 7304L
    private val dan = 7305L
    private val eve = 7306L
    private val fay = 7307L
    private val gus = 7308L

    @Before
    fun setUp() {
        // The gift catalogue has two props: 20 costs 10 and 21 costs 99. Both the list and the
        // details are served packed, and the gift panel must show both.
        val list = """[{"propsId": 20, "visible": "true", "version": 1}, {"propsId": 21, "visible": "true", "version": 1}]"""
        val details = """[{"propsId": 20, "name": "Rose", "type": 1, "usable": "true", "desc": {}, "pricingList": [{"currencyAmount": 10, "currencyType": 58}]},
            {"propsId": 21, "name": "Heart", "type": 1, "usable": "true", "desc": {}, "pricingList": [{"currencyAmount": 99, "currencyType": 58}]}]"""
        server.answer("TurnoverPropSvcYrpcService", "GetPropSimpleByAppId", TurnoverProto.GetPropSimpleByAppIdResponse::class.java, """{"compressData": "${packed(list)}", "md5Version": "m1"}""")
        server.answer("TurnoverPropSvcYrpcService", "GetPropDetailByAppId", TurnoverProto.GetPropDetailByAppIdResponse::class.java, """{"compressedData": "${packed(details)}"}""")
        // Every gift send succeeds with result code 1 unless a test replaces this answer, as the
        // unlock test does with -3.
        server.answer("TurnoverSvcYrpcService", "ConsumeAndUse", TurnoverProto.GiftSendResult::class.java,
            """{"count": 1}""", """"headers": {"x-ResCode": "1"}""")
        AppContextHolder.init(RuntimeEnvironment.getApplication())
        // The screen size, as the main page reads it when it starts.
        ScreenUtils.init(Robolectric.buildActivity(Activity::class.java).setup().get())
        AxisServices.getService(IPayUIService::class.java)!!.init()
        // The account and HMR.open use the same uid, me, which is the sender expected on every
        // gift the tests send.
        UserSession.updateAccount(Account.Builder().withUserId(me).build())
        HMR.open(me, "", null)
        var stored = false
        // Stores the peers' profiles and blocks until the repository's callback runs, so a chat
        // opened later can find them.
        IMDataRepository.insertUser(arrayOf(User(uid = ann, nickname = "Ann"), User(uid = bea, nickname = "Bea"), User(uid = cat, nickname = "Cat"), User(uid = dan, nickname = "Dan"), User(uid = gus, nickname = "Gus"))) { stored = true }
        waitFor { stored }
    }

    /**
     * Rows exist only after layout. Measuring and laying out at 1080 x 1920 makes the RecyclerView
     * bind its visible children; each child's tv_chat_content text is then collected, and rows
     * without that view are skipped.
     */
    private fun RecyclerView.texts(): List<String> {
        measure(
            View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)
        )
        layout(0, 0, 1080, 1920)
        return (0 until childCount).mapNotNull { getChildAt(it).findViewById<TextView?>(R.id.tv_chat_content)?.text?.toString() }
    }

    /** The counts that the gift rows show. */
    private fun RecyclerView.giftCounts(): List<String> {
        // This call is made for its layout, so the children read below are current.
        texts()
        return (0 until childCount).mapNotNull { getChildAt(it).findViewById<TextView?>(R.id.tv_gift_num)?.text?.toString() }
    }

    /** A message from its peer, stored as it arrived. */
    private fun receive(msg: Msg) {
        var stored = false
        IMDataRepository.sendMsg(msg.apply {
            senderUid = recieveUid
            insertTime = System.currentTimeMillis() - 1000
        }, false, { stored = true })
        waitFor { stored }
    }

    /**
     * setup() takes the activity through create, start and resume, so the chat fragment and its
     * list exist when this returns.
     */
    private fun openChat(peer: Long): FragmentActivity =
        Robolectric.buildActivity(ChatActivity::class.java, ChatActivity.buildIntent(RuntimeEnvironment.getApplication(), peer, ChatFrom.SESSION))
            .setup().get()

    /**
     * Decodes the body of the latest ConsumeAndUse request. Each call parses again, so the result
     * always reflects the newest send.
     */
    private fun consumed(): TurnoverProto.ConsumeRequest =
        TurnoverProto.ConsumeRequest.parseFrom(server.received("ConsumeAndUse").last().data)

    @Test
    fun theGiftButtonOpensThePanelAndTheGiftSentShowsInTheChat() {
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The router must accept the deep link and start the chat; the intent it started is
        // captured and used to build the activity.
        assertTrue(UriServiceImpl().route(from, "girgir://imChat/detail?uid=$ann"))
        val chat = Robolectric.buildActivity(ChatActivity::class.java, shadowOf(from).nextStartedActivity).setup().get()
        val rows = chat.findViewById<RecyclerView>(R.id.rv_chat)

        chat.findViewById<View>(R.id.iv_keyboard_gift).performClick()
        // There are two waits: one for the dialog to be added, then one for its grid to hold both
        // catalogue gifts.
        waitFor { chat.supportFragmentManager.fragments.any { it is GiftBarDialog } }
        val panel = chat.supportFragmentManager.fragments.filterIsInstance<GiftBarDialog>().single()
        val grid = { panel.view?.findViewById<View>(com.dorvarex.girgir.revenue.R.id.vp_gift_pop)?.findViewById<RecyclerView>(com.dorvarex.girgir.revenue.R.id.rv_gift_page) }
        waitFor { (grid()?.adapter?.itemCount ?: 0) == 2 }
        // Sends without picking a gift; the checks below expect the first gift, 20, to go to ann.
        panel.requireView().findViewById<View>(com.dorvarex.girgir.revenue.R.id.tv_send).performClick()
        waitFor { rows.giftCounts() == listOf("1") }

        assertEquals(listOf("1"), rows.giftCounts())
        waitFor { server.received("ConsumeAndUse").isNotEmpty() }
        assertEquals(20, consumed().propsId)
        assertEquals(ann, consumed().recvUid)
        // The send is also stored in the session history as a GIFT with me as sender.
        val gift = runBlocking { IMDataRepository.getSessionHistoryMsgs(ann, 10) }.single { it.msgType == MsgType.GIFT }
        assertEquals(me, gift.senderUid)
        assertEquals(20, gift.giftInfo?.giftId)
    }

    /** A gift arriving shows its count, and whether it can still be received: its status, else its expiry. */
    @Test
    fun aGiftArrivingShowsItsCountAndWhetherItCanStillBeReceived() {
        // Each test that delivers through the chat service calls this first.
        IMDataRepository.initRemoteDataSouce()
        // The expiry is set a day ahead, so neither gift has passed its time.
        val day = System.currentTimeMillis() + 24 * 3600_000L
        // The two gifts are told apart by count: 3 with status 0, and 1 with status 2.
        listOf(3 to 0, 1 to 2).forEach { (count, status) ->
            val gift = SpfImcustom.ImGiftMsg().apply {
                giftInfo = SpfImcustom.GiftInfo().apply { giftId = 21; giftNum = count; price = 99; iconUrl = "http://gift/heart.png" }
                giftStatus = status
                expireTime = day
            }
            StandInChatService.get().receive(Message(ChatRoomMember(me), AppContent(ChatTypes.noticeChat, MessageNano.toByteArray(gift))).apply {
                sender = ChatRoomMember(eve)
                storeStrategy = MessageStoreStrategy()
            })
        }
        waitFor { runBlocking { IMDataRepository.getSessionHistoryMsgs(eve, 10) }.size == 2 }
        val rows = openChat(eve).findViewById<RecyclerView>(R.id.rv_chat)
        // Maps each gift row's count to its tip text, so rows are found by count whatever their
        // order.
        val tips = { rows.giftCounts(); (0 until rows.childCount).map { rows.getChildAt(it) }.filter { it.findViewById<View?>(R.id.tv_gift_num) != null }
            .associate { it.findViewById<TextView>(R.id.tv_gift_num).text.toString() to it.findViewById<TextView>(R.id.tv_gift_tip).text.toString() } }
        waitFor { tips().size == 2 }

        assertTrue(tips().toString(), tips()["3"]!!.startsWith("礼物待领取"))
        // The count-1 gift shows the expired tip even though its expiry is a day away, so its
        // status 2 decides rather than the time.
        assertTrue(tips().toString(), tips()["1"]!!.startsWith("礼物已过期"))
    }

    @Test
    fun aGiftSentFromAnInviteRowShowsOnTheUsersOwnSide() {
        IMDataRepository.initRemoteDataSouce()
        // An invite naming gift 20, priced 10, delivered from gus.
        val invite = SpfImcustom.GiftInviteMsg().apply {
            inviteGiftInfo = SpfImcustom.GiftInfo().apply { giftId = 20; giftNum = 1; price = 10; iconUrl = "http://gift/rose.png" }
        }
        StandInChatService.get().receive(Message(ChatRoomMember(me), AppContent(ChatTypes.pollChat, MessageNano.toByteArray(invite))).apply {
            sender = ChatRoomMember(gus)
            storeStrategy = MessageStoreStrategy()
        })
        waitFor { runBlocking { IMDataRepository.getSessionHistoryMsgs(gus, 10) }.any { it.msgType == MsgType.GIFT_INVITE } }
        val rows = openChat(gus).findViewById<RecyclerView>(R.id.rv_chat)
        val row = { id: Int -> rows.texts(); (0 until rows.childCount).map { rows.getChildAt(it) }.firstOrNull { it.findViewById<View?>(id) != null } }
        // The send button must be shown, not just present, before the click.
        waitFor { row(R.id.tv_gift_invite_send)?.findViewById<View>(R.id.tv_gift_invite_send)?.isShown == true }
        row(R.id.tv_gift_invite_send)!!.findViewById<View>(R.id.tv_gift_invite_send).performClick()
        // Waits for the gift row that the send adds.
        waitFor { row(R.id.tv_gift_num) != null }

        // Drawn as sent: on the right, without the other user's avatar.
        assertEquals(View.GONE, row(R.id.tv_gift_num)!!.findViewById<View>(R.id.portraitImageView).visibility)
        // The send paid for the invited gift, 20.
        assertEquals(20, consumed().propsId)
        val gift = runBlocking { IMDataRepository.getSessionHistoryMsgs(gus, 10) }.single { it.msgType == MsgType.GIFT }
        assertEquals(me, gift.senderUid)
    }

    @Test
    fun aRichNoticeAndAGameArrivingShowTheTipWithItsLinkAndTheGameResult() {
        IMDataRepository.initRemoteDataSouce()
        // Rich text with a grey plain part and an action whose url points at the wallet. The tip
        // must show both texts joined, with a single link over the action's text.
        val notice = SpfImcustom.RemoteSystemMsg().apply {
            richTextContent = """<?xml version="1.0" encoding="UTF-8"?><richtext><content><text size="13" color="#999999">会员已过期，</text><action url="girgir://Me/Wallet?index=0&amp;source=7"><text color="#F0576F">去续费</text></action></content></richtext>"""
        }
        // A dice game with result 3, whose row's result image must receive a drawable.
        val game = SpfImcustom.IMGameData().apply { gameType = IGame.getGameType(GameType.DICE); gameId = "g1"; gameResult = "3" }
        listOf(AppContent(ChatTypes.statusAway, MessageNano.toByteArray(notice)), AppContent(ChatTypes.statusHidden, MessageNano.toByteArray(game))).forEach {
            StandInChatService.get().receive(Message(ChatRoomMember(me), it).apply {
                sender = ChatRoomMember(fay)
                storeStrategy = MessageStoreStrategy()
            })
        }
        waitFor { runBlocking { IMDataRepository.getSessionHistoryMsgs(fay, 10) }.size == 2 }
        val chat = openChat(fay)
        val rows = chat.findViewById<RecyclerView>(R.id.rv_chat)
        val tip = { rows.texts(); (0 until rows.childCount).mapNotNull { rows.getChildAt(it).findViewById<TextView?>(R.id.tvTips) }.firstOrNull() }
        val result = { (0 until rows.childCount).mapNotNull { rows.getChildAt(it).findViewById<ImageView?>(R.id.im_game_result_view) }.firstOrNull() }
        // Waits for both the notice tip and the game's result picture.
        waitFor { tip()?.text?.isNotEmpty() == true && result()?.drawable != null }

        assertEquals("会员已过期，去续费", tip()!!.text.toString())
        val text = tip()!!.text as Spanned
        val link = text.getSpans(0, text.length, ClickableSpan::class.java).single()
        assertEquals("去续费", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString())
        // The dice's result picture, after its animation.
        assertTrue(result()!!.isShown && result()!!.drawable != null)
        // As GirGirApplication does for each activity: a link opens from the top one.
        AppManager.addActivity(chat)
        // The finally block removes the activity even if the click throws, so the app-wide list
        // holds no stale entry for later tests.
        try {
            link.onClick(tip()!!)
        } finally {
            AppManager.removeActivity(chat)
        }
        // The action url opened the wallet page from the chat.
        assertEquals("com.dorvarex.girgir.revenue.pay.wallet.WalletActivity", shadowOf(chat).nextStartedActivity.component?.className)
    }

    @Test
    fun aChatExpiredTipShowsANicknameWithMarkupCharactersAsWritten() {
        // The nickname contains & and <, characters that have meaning in markup.
        receive(Msg(eve).apply { systemMsgInfo = SystemMsgInfo(richText = RichTextTipBuilder.buildChatExpiredTip("Tom & Jerry <3")) })
        val rows = openChat(eve).findViewById<RecyclerView>(R.id.rv_chat)
        val tip = { rows.texts(); (0 until rows.childCount).mapNotNull { rows.getChildAt(it).findViewById<TextView?>(R.id.tvTips) }.firstOrNull() }
        waitFor { tip()?.text?.isNotEmpty() == true }

        // The expected text keeps the nickname as written, followed by a newline and U+FFFC, the
        // object replacement character.
        assertEquals("与Tom & Jerry <3的亲密聊已过期\n\uFFFC", tip()?.text?.toString())
    }

    @Test
    fun anUnlockInvitationSendsTheGiftItNamesAndOnlyASentOneShows() {
        receive(Msg(bea).apply {
            // An invitation from bea naming gift 21, the Heart priced 99.
            unblockVideoInfo = UnblockVideoInfo("Video call", "Send a heart to unlock", IMGiftInfo(giftId = 21))
        })
        val chat = openChat(bea)
        val rows = chat.findViewById<RecyclerView>(R.id.rv_chat)
        waitFor { rows.texts().any { it.startsWith("Video call") } }
        // Evaluated at each click, so the button comes from the current children.
        val sendGift = { (0 until rows.childCount).map { rows.getChildAt(it) }.first { it.findViewById<View?>(R.id.tv_send_gift) != null }.findViewById<View>(R.id.tv_send_gift) }

        // The server refuses the first send (too few diamonds): nothing shows.
        server.answer("TurnoverSvcYrpcService", "ConsumeAndUse", TurnoverProto.GiftSendResult::class.java,
            """{"count": 1}""", """"headers": {"x-ResCode": "-3"}""")
        sendGift().performClick()
        // Waits for one request more than already recorded, which is the refused send.
        server.awaitRequests(server.received("ConsumeAndUse").size + 1)
        // A condition that never holds, used as a 500 pause so that a late gift row would have
        // time to appear.
        waitFor(500) { false }
        assertTrue(rows.giftCounts().isEmpty())

        server.answer("TurnoverSvcYrpcService", "ConsumeAndUse", TurnoverProto.GiftSendResult::class.java,
            """{"count": 1}""", """"headers": {"x-ResCode": "1"}""")
        sendGift().performClick()
        waitFor { rows.giftCounts() == listOf("1") }

        assertEquals(listOf("1"), rows.giftCounts())
        assertEquals(21, consumed().propsId)
        // The unlock send reports usedChannel 2018 and a count of 1.
        assertEquals(2018, consumed().usedChannel)
        assertEquals(1, consumed().count)
    }

    @Test
    fun aTapOnAVoiceRowPlaysIt() {
        val voice = "/sdcard/voice/7302.wav"
        // Registers the path with Robolectric's media player shadow as 3000 ms long with no
        // preparation delay; without this, the shadow does not recognise the source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), ShadowMediaPlayer.MediaInfo(3000, 0))
        receive(Msg(cat).apply { audioInfo = AudioInfo(voice, 3) })
        val chat = openChat(cat)
        val rows = chat.findViewById<RecyclerView>(R.id.rv_chat)
        // A voice of 3 seconds shows a row text ending in 3''.
        waitFor { rows.texts().any { it.endsWith("3''") } }
        val page = chat.supportFragmentManager.fragments.filterIsInstance<ChatFragment>().single()
        val media = AxisServices.getService(IMediaService::class.java)!!

        val voiceView = (0 until rows.childCount).mapNotNull { rows.getChildAt(it).findViewById<View?>(R.id.voice_view) }.single()
        voiceView.performClick()
        // Playback state is read per lifecycle owner, here the chat fragment's view; the test
        // waits for, and asserts, state 2.
        waitFor { media.audioPlayerState(page.viewLifecycleOwner) == 2 }

        assertEquals(2, media.audioPlayerState(page.viewLifecycleOwner))
        assertTrue((voiceView.findViewById<ImageView>(R.id.iv_chat_row_voice_icon).drawable as AnimationDrawable).isRunning)
    }

    @Test
    fun aPhotoPickedInTheChatIsSentAndShows() {
        val chat = openChat(ann)
        val rows = chat.findViewById<RecyclerView>(R.id.rv_chat)
        // The picked photo is a 100-byte file of zeros in the cache dir.
        val photo = File(chat.cacheDir, "p.jpg").apply { writeBytes(ByteArray(100)) }

        chat.findViewById<View>(R.id.iv_photo).performClick()
        val pick = shadowOf(chat).nextStartedActivityForResult
        assertEquals(ImageGridActivity::class.java.name, pick.intent.component?.className)
        // Returns the picker's result the way the picker would: result code RESULT_ITEMS with the
        // item list, whose path, type and size describe the file.
        shadowOf(chat).receiveResult(pick.intent, ImageGridActivity.RESULT_ITEMS, Intent().putExtra(ImageGridActivity.EXTRA_RESULT_ITEMS,
            arrayListOf(ImageItem().apply { path = photo.path; mimeType = "image/jpeg"; size = photo.length() })))
        // The row shows the photo, not the session list's "[图片]".
        val photoRow = { rows.texts(); (0 until rows.childCount).map { rows.getChildAt(it) }.firstOrNull { it.findViewById<View?>(R.id.iv_thumbnail)?.visibility == View.VISIBLE } }
        // Waits until the chat service has recorded an Image send and a row shows a visible
        // thumbnail.
        waitFor { StandInChatService.get().sentMessages().lastOrNull()?.content is Image && photoRow() != null }

        assertTrue((StandInChatService.get().sentMessages().last().content as Image).originUrl.endsWith("p.jpg"))
        assertEquals(ann, StandInChatService.get().sentMessages().last().receiver.id)
        assertEquals(View.GONE, photoRow()!!.findViewById<View>(R.id.tv_chat_content).visibility)
    }

    /** An ordinary phone photo of some megabytes is sent like a small one. */
    @Test
    fun aPhotoOfSomeMegabytesPickedInTheChatIsSent() {
        val chat = openChat(ann)
        // 3 MiB, to be sent like the 100-byte photo above.
        val photo = File(chat.cacheDir, "camera.jpg").apply { writeBytes(ByteArray(3 * 1024 * 1024)) }

        chat.findViewById<View>(R.id.iv_photo).performClick()
        val pick = shadowOf(chat).nextStartedActivityForResult
        shadowOf(chat).receiveResult(pick.intent, ImageGridActivity.RESULT_ITEMS, Intent().putExtra(ImageGridActivity.EXTRA_RESULT_ITEMS,
            arrayListOf(ImageItem().apply { path = photo.path; mimeType = "image/jpeg"; size = photo.length() })))
        // Any sent Image whose origin url ends in the file name counts.
        val sent = { StandInChatService.get().sentMessages().any { (it.content as? Image)?.originUrl?.endsWith("camera.jpg") == true } }
        waitFor { sent() }

        assertTrue(sent())
    }

    /** The picker the chat opens gets its settings after the intent's trip through the system. */
    @Test
    fun thePickerOpenedFromTheChatGetsItsSettings() {
        val chat = openChat(ann)
        chat.findViewById<View>(R.id.iv_photo).performClick()
        val pick = shadowOf(chat).nextStartedActivityForResult.intent
        // As starting an activity does: the intent goes to the system written in a parcel.
        val parcel = Parcel.obtain()
        pick.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val arrived = Intent.CREATOR.createFromParcel(parcel)
        parcel.recycle()
        // The picker is built from the rebuilt intent, so only settings that survive parcelling
        // take effect.
        val grid = Robolectric.buildActivity(ImageGridActivity::class.java, arrived).setup().get()

        // The chat's picker offers no camera (the picker's own default does).
        assertEquals(View.GONE, grid.findViewById<View>(com.yy.imagepciker.image.R.id.image_take_photo).visibility)
    }

    /** A dynamic picture arriving shows the picture, not the session list's "[图片]". */
    @Test
    fun aDynamicPictureArrivingShowsThePicture() {
        receive(Msg(eve).apply { dynamicImgInfo = DynamicImgInfo(icon = "http://sticker/wave.png") })
        val rows = openChat(eve).findViewById<RecyclerView>(R.id.rv_chat)
        val pictureRow = { rows.texts(); (0 until rows.childCount).map { rows.getChildAt(it) }.firstOrNull { it.findViewById<View?>(R.id.iv_thumbnail)?.visibility == View.VISIBLE } }
        waitFor { pictureRow() != null }

        assertTrue(pictureRow() != null)
        assertEquals(View.GONE, pictureRow()!!.findViewById<View>(R.id.tv_chat_content).visibility)
    }

    /** A sweet kiss arriving is answered from its row's button. */
    @Test
    fun aSweetKissArrivingIsAnsweredFromItsRow() {
        receive(Msg(eve).apply { sweetKissInfo = SweetKissInfo() })
        val chat = openChat(eve)
        val rows = chat.findViewById<RecyclerView>(R.id.rv_chat)
        val answer = { rows.texts(); (0 until rows.childCount).mapNotNull { rows.getChildAt(it).findViewById<View?>(R.id.tv_sweet_kiss) }.firstOrNull() }
        waitFor { answer()?.isShown == true }
        answer()!!.performClick()
        val page = chat.supportFragmentManager.fragments.filterIsInstance<ChatFragment>().single()
        waitFor { page.childFragmentManager.fragments.any { it is SweetKissDialog } }

        assertEquals(eve, page.childFragmentManager.fragments.filterIsInstance<SweetKissDialog>().single().targetUid)
    }

    /** A photo taken from the picker comes back though the picker was recreated while the camera was open. */
    @Test
    fun aPhotoTakenComesBackAfterThePickerIsRecreated() {
        val app = RuntimeEnvironment.getApplication()
        // EXTRA_TAKE makes the picker start the camera for a result right away.
        val grid = Robolectric.buildActivity(ImageGridActivity::class.java,
            Intent(app, ImageGridActivity::class.java).putExtra(ImageGridActivity.EXTRA_TAKE, true)).setup()
        val camera = shadowOf(grid.get()).nextStartedActivityForResult
        // The file name the camera is asked to write, taken from the last segment of the
        // EXTRA_OUTPUT uri.
        val name = camera.intent.getParcelableExtra<android.net.Uri>(android.provider.MediaStore.EXTRA_OUTPUT)!!.lastPathSegment!!
        // Destroys and rebuilds the picker while the camera is still pending.
        grid.recreate()
        // The camera's photo is written under the cache's imagepicker folder with that name, and
        // the result then arrives with no data intent.
        File(File(app.cacheDir, "imagepicker"), name).writeBytes(ByteArray(10))
        shadowOf(grid.get()).receiveResult(camera.intent, Activity.RESULT_OK, null)

        assertEquals(ImageGridActivity.RESULT_ITEMS, shadowOf(grid.get()).resultCode)
        val items = shadowOf(grid.get()).resultIntent.getSerializableExtra(ImageGridActivity.EXTRA_RESULT_ITEMS) as ArrayList<*>
        assertTrue((items.single() as ImageItem).path.endsWith(name))
    }

    /** With the config's limit on, a chat with nothing sent yet offers the recorder for the first message. */
    @Test
    fun aVoiceHeldOnTheFirstMessageRecorderIsSentAndShows() {
        val limit = AppConfigKey.IM_FEMALE_FIRST_SEND_MSG_TYPE_LIMIT.key
        // As AppConfigV2 keeps a value the config center gives.
        CivilizationHolder.getStore()!!.putString(limit, "true")
        try {
            // Granted so that the recorder can record.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
            // dan has no messages, so this chat has nothing sent yet.
            val chat = openChat(dan)
            val rows = chat.findViewById<RecyclerView>(R.id.rv_chat)
            val recorder = chat.findViewById<View>(R.id.firstRecordView)
            waitFor { recorder.isShown }
            assertTrue(recorder.isShown)

            // A press held for two seconds: ACTION_DOWN at event time 0, the main looper advanced
            // 2 s, then ACTION_UP at 2000 ms. This yields a 2-second voice, shown as 2''.
            recorder.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
            shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
            recorder.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 0f, 0f, 0))
            waitFor { StandInChatService.get().sentMessages().lastOrNull()?.content is Audio && rows.texts().any { it.endsWith("2''") } }

            val voice = StandInChatService.get().sentMessages().last()
            assertEquals(dan, voice.receiver.id)
            assertEquals(2, (voice.content as Audio).duration)
            // The recording goes as a WAV file.
            assertEquals("RIFF", String(File((voice.content as Audio).url.removePrefix("file://")).readBytes().copyOf(4)))
            assertTrue(rows.texts().toString(), rows.texts().any { it.endsWith("2''") })
        } finally {
            CivilizationHolder.getStore()!!.putString(limit, "false")
        }
    }
}
