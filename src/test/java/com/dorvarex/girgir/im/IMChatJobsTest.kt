package com.dorvarex.girgir.im

import android.app.Activity
import android.app.Application
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import chat.ChatRoomMember
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.util.PullAppConfigUtils
import com.dorvarex.girgir.im.config.VipPrivilegeSwitch
import com.dorvarex.girgir.im.ui.chat.ChatFragment
import com.dorvarex.girgir.revenue.pay.vip.VipActivity
import com.norvino.zenlara.detail.GroupDetailActivity
import com.dorvarex.girgir.commonresource.mediapreview.MediaEntry
import com.dorvarex.girgir.commonresource.mediapreview.PreviewActivity
import com.girgir.proto.nano.GirgirUser
import com.syroren.im.model.chat.AppContent
import com.syroren.im.model.chat.Message
import com.syroren.im.model.chat.contents.Video
import com.syroren.im.model.chat.store.MessageStoreStrategy
import com.yy.spf.proto.nano.SpfImcustom
import com.yy.spf.proto.nano.SpfImdock
import im.chat.ChatTypes
import org.robolectric.Shadows.shadowOf
import org.robolectric.Robolectric
import com.google.protobuf.nano.MessageNano
import com.dorvarex.girgir.im.ui.session.sessionandintimate.AllSessionFragment
import android.view.View
import android.widget.EditText
import androidx.paging.PagingSource
import auth.Account
import auth.IdGenerator
import auth.UserSession
import axis.ServiceHub
import com.dorvarex.girgir.GirGirApplication
import com.dorvarex.girgir.ServerData
import com.dorvarex.girgir.TestGirGirApplication
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.im.data.IMDataRepository
import com.dorvarex.girgir.im.data.db.IMDatabase
import com.dorvarex.girgir.im.data.db.relation.SessionWithUsers
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.MsgStatus
import com.dorvarex.girgir.im.data.entity.TextInfo
import com.dorvarex.girgir.start.Host
import com.dorvarex.girgir.waitFor
import com.girgir.proto.svc.notice.nano.Notice
import com.syroren.im.HMR
import com.syroren.im.StandInChatService
import com.syroren.im.model.chat.contents.Text
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File

/**
 * The IM jobs through the IM data repository and the chat service: a text sent to a user is
 * acknowledged by the IM cloud and heads the session list; an empty text is not sent; a text that
 * arrives shows there as unread (texts arriving together preview the latest); a text the server
 * refuses with 30009 shows that refusal's dialog; a text withdrawn goes to the other side as a status
 * change, and a withdrawn text (either side's) shows withdrawn in its place and in the session's
 * preview, while one not a senior VIP gets the VIP page instead; a paid video unlocks once charged;
 * a group invitation's card opens that group; a video's back in a preview of several pages closes it,
 * and a preview recreated (rotated) still shows its pages.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class IMChatJobsTest {

    @get:Rule
    val server = ServerData()

    /**
     * The signed-in user's uid. Incoming messages address ChatRoomMember(me), and sessions are
     * keyed by the peer's uid instead.
     */
    private val me = 1001L

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        // Under the plain Application set by the class's @Config, the context holder is set here
        // before any IM code runs.
        tv.athena.util.AppContextHolder.init(app)
        UserSession.updateAccount(Account.Builder().withUserId(me).build())
        // The HMR session is opened for the same uid the account was just set to, so both layers
        // act as 1001.
        HMR.open(me, "", null)
    }

    private fun sessionList(): List<SessionWithUsers> = runBlocking {
        // Loads a refresh page of 20 with no key. The cast assumes a Page result, so an error
        // result fails the test with a ClassCastException rather than an empty list.
        val page = IMDatabase.getInstance().sessionDao().getSessionPagerList(-1, System.currentTimeMillis())
            .load(PagingSource.LoadParams.Refresh(null, 20, false))
        (page as PagingSource.LoadResult.Page).data
    }

    @Test
    fun aSentTextIsAcknowledgedAndHeadsTheSessionList() {
        // What the chat's send does: the text goes to the repository, which stores it, hands it
        // to the IM cloud and puts it on the session.
        var sent: Msg? = null
        // 2002 is the peer's uid, the value the cloud's receiver.id and the head session's
        // sessionUid are later compared with.
        val msg = Msg(2002L).apply {
            senderUid = me
            insertTime = System.currentTimeMillis()
            textInfo = TextInfo("hello")
        }
        // The third argument records the stored message, and the failure callback is ignored, so a
        // failed send shows up only as the waitFor timeout.
        IMDataRepository.sendMsg(msg, true, { sent = it }, { _, _ -> })
        // Both conditions share one wait, because the success callback and the session row can
        // land in either order.
        assertTrue("the text sent and heading the session list", waitFor(20_000) { sent != null && sessionList().firstOrNull()?.session?.sessionUid == 2002L })

        val cloud = StandInChatService.get().sentMessages().last()
        assertEquals(2002L, cloud.receiver.id)
        assertEquals("hello", (cloud.content as Text).text)
        val head = sessionList().first()
        assertEquals(2002L, head.session.sessionUid)
        assertEquals("hello", head.lastMsg?.textInfo?.content)
        // A text the user sent leaves the session's unread count at 0.
        assertEquals(0, head.session.unReadNum)
        // The status is polled separately, because SUCCESS can come after the session row is
        // already written.
        assertTrue("the text acknowledged", waitFor(20_000) { runBlocking { IMDataRepository.getMsgByUuid(msg.uuid)?.status } == MsgStatus.SUCCESS })
        assertEquals(MsgStatus.SUCCESS, runBlocking { IMDataRepository.getMsgByUuid(msg.uuid)?.status })
    }

    @Test
    fun anEmptyTextIsNotSent() {
        val before = StandInChatService.get().sentMessages().size
        var code: Int? = null
        // The send goes through the IIMChatService interface. An empty text must come back through
        // onDataNotAvailable, and onDataLoaded is left empty.
        ServiceHub.getService(IIMChatService::class.java)!!.sendTextMessage(2003L, "", object : IDataCallback<Boolean> {
            override fun onDataLoaded(data: Boolean) {}

            override fun onDataNotAvailable(code0: Int, msg: String) {
                code = code0
            }
        })
        // No waitFor: the refusal with code -1 has to arrive before sendTextMessage returns.
        assertEquals(-1, code)
        // The cloud's sent count is unchanged and no session for 2003 exists, so nothing was
        // stored or sent.
        assertEquals(before, StandInChatService.get().sentMessages().size)
        assertTrue(sessionList().none { it.session.sessionUid == 2003L })
    }

    @Test
    fun anArrivingTextShowsUnreadInTheSessionList() {
        // Every test that injects received messages calls initRemoteDataSouce first.
        IMDataRepository.initRemoteDataSouce()
        StandInChatService.get().receiveText(3003L, "hi there")
        assertTrue("a session with 3003", waitFor(20_000) { sessionList().any { it.session.sessionUid == 3003L } })

        val session = sessionList().first { it.session.sessionUid == 3003L }
        assertEquals("hi there", session.lastMsg?.textInfo?.content)
        // One incoming text gives an unread count of exactly 1.
        assertEquals(1, session.session.unReadNum)
    }

    @Test
    fun textsArrivingFromAUserNotYetKnownAllCountAsUnread() {
        // No server answers the user's info, so the sender stays a user this device does not know.
        IMDataRepository.initRemoteDataSouce()
        StandInChatService.get().receiveText(3004L, "one")
        assertTrue("a session with 3004", waitFor(20_000) { sessionList().any { it.session.sessionUid == 3004L } })
        // The second text is injected only after the first has made the session, so it updates
        // that row rather than creating it.
        StandInChatService.get().receiveText(3004L, "two")
        assertTrue("\"two\" previewed", waitFor(20_000) { sessionList().first { it.session.sessionUid == 3004L }.lastMsg?.textInfo?.content == "two" })

        // Exactly 2 after both previews settled: each text counts once even though the sender's
        // info never arrived.
        assertEquals(2, sessionList().first { it.session.sessionUid == 3004L }.session.unReadNum)
    }

    @Test
    fun twoTextsArrivingTogetherFromANewSenderCountTwo() {
        IMDataRepository.initRemoteDataSouce()
        StandInChatService.get().receiveText(3005L, "one")
        // Injected back to back with no wait in between. The wait accepts >= 2 and the exact
        // assert below rules out a double count.
        StandInChatService.get().receiveText(3005L, "two")
        assertTrue("two unread from 3005", waitFor(20_000) { (sessionList().firstOrNull { it.session.sessionUid == 3005L }?.session?.unReadNum ?: 0) >= 2 })

        assertEquals(2, sessionList().first { it.session.sessionUid == 3005L }.session.unReadNum)
    }

    @Test
    fun textsArrivingTogetherPreviewTheLatest() {
        IMDataRepository.initRemoteDataSouce()
        val now = System.currentTimeMillis()
        // Timestamps now, now+1 and now+2 make "three" the newest, whatever order the messages are
        // stored in.
        listOf("one", "two", "three").forEachIndexed { i, text ->
            StandInChatService.get().receive(Message(ChatRoomMember(me), Text(text)).apply {
                sender = ChatRoomMember(3006L)
                timestamp = now + i
                storeStrategy = MessageStoreStrategy()
            })
        }
        assertTrue("three unread from 3006", waitFor(20_000) { (sessionList().firstOrNull { it.session.sessionUid == 3006L }?.session?.unReadNum ?: 0) >= 3 })

        assertEquals("three", sessionList().first { it.session.sessionUid == 3006L }.lastMsg?.textInfo?.content)
    }

    @Test
    fun anOlderTextArrivingLastWhileTheDatabaseIsBusyDoesNotTakeThePreview() {
        IMDataRepository.initRemoteDataSouce()
        val now = System.currentTimeMillis()
        fun receive(text: String, time: Long) = StandInChatService.get().receive(Message(ChatRoomMember(me), Text(text)).apply {
            sender = ChatRoomMember(3007L)
            timestamp = time
            storeStrategy = MessageStoreStrategy()
        })
        receive("one", now)
        assertTrue("a session with 3007", waitFor(20_000) { sessionList().any { it.session.sessionUid == 3007L } })
        // While another write holds the database, "three" and then the older "two" both wait to store.
        val db = IMDatabase.getInstance().openHelper.writableDatabase
        // An open write transaction on the writable database holds off the repository's writes
        // until endTransaction, so both later texts queue behind it.
        db.beginTransaction()
        receive("three", now + 2)
        // waitFor with a condition that is never true is a plain 300 ms pause with the looper
        // running, giving "three" time to reach the blocked write before "two" arrives.
        waitFor(300) { false }
        // "two" carries now+1, older than the now+2 of "three", yet it is received after it.
        receive("two", now + 1)
        waitFor(300) { false }
        db.setTransactionSuccessful()
        db.endTransaction()
        // The wait accepts >= 3 because "one", "three" and "two" all count as unread.
        assertTrue("three unread from 3007", waitFor(20_000) { sessionList().first { it.session.sessionUid == 3007L }.session.unReadNum >= 3 })

        // The preview follows the newest timestamp, now+2, not the message stored last.
        assertEquals("three", sessionList().first { it.session.sessionUid == 3007L }.lastMsg?.textInfo?.content)
    }

    @Test
    @Config(application = TestGirGirApplication::class)
    fun aTextTheServerRefusesWith30009ShowsItsDialog() {
        server.answer("girgirNotice", "queryStrikeUpV3Num", Notice.QueryStrikeUpV3NumResp::class.java, """{"code": 0, "num": 2}""")
        // The reply is written to im/send.json under the server dir, so the next send comes back
        // with error 30009.
        File(server.dir, "im").apply { mkdirs() }.resolve("send.json").writeText("""{"error": {"code": 30009, "desc": "refused"}}""")
        signedInChat(2004L) { chat ->
            chat.findViewById<EditText>(R.id.et_chat).setText("hello")
            chat.findViewById<View>(R.id.btn_send).performClick()
            // The dialog's button text is awaited first. Then both of its texts are checked, with
            // the screen's text list as the failure message.
            assertTrue("the refusal's dialog", waitFor(20_000) { "去搭讪" in Host.texts(chat) })

            assertTrue(Host.texts(chat).toString(), Host.texts(chat).containsAll(listOf("TA暂时无法回复你，去搭讪认识更多新朋友吧", "去搭讪")))
        }
    }

    /** The app's own start, signed in as me, on the deep link to the chat with [peer]. */
    private fun signedInChat(peer: Long, job: (Activity) -> Unit) {
        // Same order as an ordinary start: the launch work finishes, then account 1001 is saved
        // with auto-login, so the deep link opens signed in.
        assertTrue((Host.app as GirGirApplication).launchDispatcher.await(10_000))
        val account = Account.Builder().withUserId(me).withAutoLogin(true).build()
        IdGenerator.saveLastAccount(account)
        IdGenerator.updateAccount(account)
        // The finally signs out even when job's assertions fail, so a failed test does not leave
        // the next one signed in.
        try {
            job(Host.start(Host.launcherIntent("girgir://imChat/detail?uid=$peer")))
        } finally {
            IdGenerator.saveLastAccount(Account.Builder().build())
            IdGenerator.clearCache()
        }
    }

    /** The chat's rows (or those of another list), laid out. */
    private fun rows(chat: Activity, list: Int = R.id.rv_chat): List<View> = chat.findViewById<RecyclerView>(list).run {
        // A RecyclerView creates its rows only during layout, so it is measured and laid out at
        // 1080×1920 before its children are read. Only rows that fit that size are returned.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        (0 until childCount).map { getChildAt(it) }
    }

    /**
     * Rows without a tv_chat_content, such as cards or notices drawn another way, are dropped by
     * mapNotNull.
     */
    private fun Activity.rowTexts() = rows(this).mapNotNull { it.findViewById<TextView?>(R.id.tv_chat_content)?.text?.toString() }

    @Test
    @Config(application = TestGirGirApplication::class)
    fun aWithdrawnTextGoesToTheOtherSideAsAStatusChangeAndShowsWithdrawnInItsPlaceAndPreview() {
        // A senior VIP, with withdrawing switched on by the config center.
        server.answer("girgirUser", "getUserInfos", GirgirUser.GetUserInfosResp::class.java,
            """{"code": 0, "userInfos": [{"uid": $me, "vipLevelInfo": {"vipLevel": 2}}, {"uid": 2005, "nickName": "Ann"}]}""")
        // The config file is written into the server dir and refreshConfig pulls it. The wait
        // below confirms AppConfigV2 has parsed msgWithdrawSwitch before the chat opens.
        File(server.dir, "app_config.json").writeText("""{"${AppConfigKey.VIP_PRIVILEGE_SWITCH.key}": {"msgWithdrawSwitch": true}}""")
        PullAppConfigUtils.refreshConfig()
        assertTrue("withdrawing switched on", waitFor(20_000) { AppConfigV2.getValue(AppConfigKey.VIP_PRIVILEGE_SWITCH, VipPrivilegeSwitch::class.java)?.msgWithdrawSwitch == true })
        signedInChat(2005L) { chat ->
            // The other side withdraws its text: the status change naming it arrives.
            val hi = StandInChatService.get().receiveText(2005L, "hi")
            assertTrue("\"hi\" shown", waitFor(20_000) { "hi" in chat.rowTexts() })
            // The same changeType, 2, is what the outgoing change is later asserted to carry, so
            // incoming and outgoing withdrawals share one shape.
            val withdrawHi = SpfImcustom.StatusChangeMsg().apply { changeType = 2; changeMsgUuid = hi.uuid }
            StandInChatService.get().receive(Message(ChatRoomMember(me), AppContent(ChatTypes.statusIdle, MessageNano.toByteArray(withdrawHi))).apply {
                sender = ChatRoomMember(2005L)
                storeStrategy = MessageStoreStrategy()
            })

            chat.findViewById<EditText>(R.id.et_chat).setText("oops")
            chat.findViewById<View>(R.id.btn_send).performClick()
            // A lambda, so each call rereads the last 10 history messages while the send's status
            // moves from pending to SUCCESS to WITHDRAW.
            val sent = { runBlocking { IMDataRepository.getSessionHistoryMsgs(2005L, 10) }.firstOrNull { it.textInfo?.content == "oops" } }
            assertTrue("\"oops\" shown and acknowledged", waitFor(20_000) { "oops" in chat.rowTexts() && sent()?.status == MsgStatus.SUCCESS })

            // The long press goes to the contentFrameLayout of the row whose text is "oops".
            rows(chat).first { it.findViewById<TextView?>(R.id.tv_chat_content)?.text == "oops" }.findViewById<View>(R.id.contentFrameLayout).performLongClick()
            // The long-press menu is read from the fragment's popup, whose children are all
            // TextViews; the one labelled 撤回 is tapped.
            val menu = (chat as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<ChatFragment>().single().chatLongClickPop.contentView as ViewGroup
            (0 until menu.childCount).map { menu.getChildAt(it) as TextView }.single { it.text == "撤回" }.performClick()
            // All three must hold at once: the last cloud message is a statusIdle AppContent, and
            // neither text still shows in the rows.
            assertTrue("the status change sent and both texts withdrawn", waitFor(20_000) { (StandInChatService.get().sentMessages().last().content as? AppContent)?.type == ChatTypes.statusIdle && "oops" !in chat.rowTexts() && "hi" !in chat.rowTexts() })

            val change = StandInChatService.get().sentMessages().last()
            assertEquals(2005L, change.receiver.id)
            val status = SpfImcustom.StatusChangeMsg.parseFrom((change.content as AppContent).data)
            assertEquals(2, status.changeType)
            // The change names the uuid of the sent text, the same record whose status is then
            // WITHDRAW.
            assertEquals(sent()?.uuid, status.changeMsgUuid)
            // Each withdrawn text shows the notice once, where it stood.
            assertEquals(listOf("[消息已撤回]", "[消息已撤回]"), chat.rowTexts())
            assertEquals(MsgStatus.WITHDRAW, sent()?.status)

            // A bare FragmentActivity hosts AllSessionFragment, so the session list's rows can be
            // laid out and read without the app's main screen.
            val sessions = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            sessions.supportFragmentManager.beginTransaction().add(android.R.id.content, AllSessionFragment()).commitNow()
            val preview = { rows(sessions, R.id.rv_all_session).map { it.findViewById<TextView>(R.id.tv_session_last_msg).text.toString() } }
            assertTrue("a session previewed", waitFor(20_000) { preview().isNotEmpty() })
            // Only the session with 2005 exists, and its preview is the notice, because its latest
            // message is the withdrawn "oops".
            assertEquals(listOf("[消息已撤回]"), preview())
        }
    }

    @Test
    @Config(application = TestGirGirApplication::class)
    fun aWithdrawByAUserNotASeniorVipOpensTheVipPage() {
        // No vipLevelInfo is given for me, while withdrawing stays switched on, so only the VIP
        // check can block the withdrawal.
        server.answer("girgirUser", "getUserInfos", GirgirUser.GetUserInfosResp::class.java, """{"code": 0, "userInfos": [{"uid": $me}]}""")
        File(server.dir, "app_config.json").writeText("""{"${AppConfigKey.VIP_PRIVILEGE_SWITCH.key}": {"msgWithdrawSwitch": true}}""")
        PullAppConfigUtils.refreshConfig()
        assertTrue("withdrawing switched on", waitFor(20_000) { AppConfigV2.getValue(AppConfigKey.VIP_PRIVILEGE_SWITCH, VipPrivilegeSwitch::class.java)?.msgWithdrawSwitch == true })
        signedInChat(2007L) { chat ->
            chat.findViewById<EditText>(R.id.et_chat).setText("oops")
            chat.findViewById<View>(R.id.btn_send).performClick()
            assertTrue("\"oops\" shown and acknowledged", waitFor(20_000) { "oops" in chat.rowTexts() && runBlocking { IMDataRepository.getSessionHistoryMsgs(2007L, 10) }.singleOrNull()?.status == MsgStatus.SUCCESS })

            rows(chat).first { it.findViewById<TextView?>(R.id.tv_chat_content)?.text == "oops" }.findViewById<View>(R.id.contentFrameLayout).performLongClick()
            val menu = (chat as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<ChatFragment>().single().chatLongClickPop.contentView as ViewGroup
            (0 until menu.childCount).map { menu.getChildAt(it) as TextView }.single { it.text == "撤回" }.performClick()

            // No wait: the tap on 撤回 has to start VipActivity at once.
            val opened = shadowOf(chat).nextStartedActivity
            assertEquals(VipActivity::class.java.name, opened?.component?.className)
            // The whole channel string is compared, so a change to its keys or their order fails
            // the test.
            assertEquals("showIndexName=vip_msg_withdraw&from=4", opened.getStringExtra(VipActivity.KEY_CHANNEL))
        }
    }

    @Test
    @Config(application = TestGirGirApplication::class)
    fun aGroupInvitationsCardOpensThatGroupsDetailPage() {
        signedInChat(2008L) { chat ->
            val invite = SpfImcustom.GroupChatInviteMsg().apply { groupId = "g88"; inviterUid = 2008L }
            // The invitation travels as AppContent of type ChatTypes.statusDeleted, wrapping the
            // encoded GroupChatInviteMsg.
            StandInChatService.get().receive(Message(ChatRoomMember(me), AppContent(ChatTypes.statusDeleted, MessageNano.toByteArray(invite))).apply {
                sender = ChatRoomMember(2008L)
                storeStrategy = MessageStoreStrategy()
            })
            // A lambda, so each poll lays the rows out afresh and looks for the cl_groupchat_root
            // card.
            val card = { rows(chat).firstNotNullOfOrNull { it.findViewById<View?>(R.id.cl_groupchat_root) } }
            assertTrue("the invitation's card", waitFor(20_000) { card() != null })
            card()!!.performClick()

            val opened = shadowOf(chat).nextStartedActivity
            assertEquals(GroupDetailActivity::class.java.name, opened?.component?.className)
            assertEquals("g88", opened.getStringExtra("key_group_id"))
            // 0 is the default passed to getLongExtra, so a result of 2008 proves the inviter's
            // uid was put in the intent.
            assertEquals(2008L, opened.getLongExtra("key_invite_id", 0))
        }
    }

    @Test
    @Config(application = TestGirGirApplication::class)
    fun aPaidVideoUnlocksOnlyOnceTheServerTakesItsCharge() {
        val ann = 2006L
        signedInChat(ann) { chat ->
            // A paid video arrives, its record (88) in the server's extension.
            StandInChatService.get().receive(Message(ChatRoomMember(me), Video.create("http://v/88.mp4", 3, 90, 160, 0, "http://v/88.jpg", 90, 160)).apply {
                sender = ChatRoomMember(ann)
                appExtra = """{"serverExtendJson": {"paidVideoRecordData": {"needShowVideoPaidFlag": true, "recordId": 88}}}"""
                storeStrategy = MessageStoreStrategy()
            })
            // Only an iv_thumbnail that is shown counts, so a hidden thumbnail view in another row
            // is skipped.
            val thumbnail = { rows(chat).firstNotNullOfOrNull { it.findViewById<View?>(R.id.iv_thumbnail)?.takeIf { v -> v.isShown } } }
            // single() relies on the video being the session's only message. The lock is read from
            // the stored record, not from the view.
            val locked = { runBlocking { IMDataRepository.getSessionHistoryMsgs(ann, 10) }.single().paidVideoRecordData?.needShowVideoPaidFlag }
            assertTrue("the video's thumbnail", waitFor(20_000) { thumbnail() != null })

            // The server refuses the charge: the video stays locked and does not play.
            server.answer("spfImdock", "deduceVideoImIncome", SpfImdock.DeduceVideoImIncomeResp::class.java, "{}", """"error": {"code": 1, "desc": "too few diamonds"}""")
            thumbnail()!!.performClick()
            assertTrue("the charge asked", waitFor(20_000) { server.received("deduceVideoImIncome").isNotEmpty() })
            // Half a second more for a wrong unlock or a started player to appear before both are
            // ruled out.
            waitFor(500) { false }
            assertEquals(true, locked())
            assertEquals(null, shadowOf(chat).nextStartedActivity)

            // This reply has no error, so the second tap's charge succeeds.
            server.answer("spfImdock", "deduceVideoImIncome", SpfImdock.DeduceVideoImIncomeResp::class.java, "{}")
            thumbnail()!!.performClick()
            assertTrue("the video unlocked", waitFor(20_000) { locked() == false })
            assertEquals(false, locked())
            val charge = SpfImdock.DeduceVideoImIncomeReq.parseFrom(server.received("deduceVideoImIncome").last().data)
            assertEquals(88L, charge.recordId)
            // The request carries the record id 88 from the message's appExtra and the sender's
            // uid.
            assertEquals(ann, charge.senderUid)
            // Unlocked, a tap plays it.
            thumbnail()!!.performClick()
            // No wait: once the video is unlocked, a tap starts PreviewActivity at once.
            assertEquals(PreviewActivity::class.java.name, shadowOf(chat).nextStartedActivity?.component?.className)
        }
    }

    @Test
    fun aVideosBackInAPreviewOfSeveralPagesClosesThePreview() {
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The first entry has only an image URL. The second has both a .jpg and a .mp4, and the
        // preview starts at index 0.
        PreviewActivity.open(from, listOf(MediaEntry(0, null, null, "http://p/1.jpg"), MediaEntry(1, "http://v/2.jpg", "http://v/2.mp4", "http://v/2.jpg")), 0)
        // Robolectric only records the intent that open starts, so the PreviewActivity is built
        // from it here.
        val preview = Robolectric.buildActivity(PreviewActivity::class.java, shadowOf(from).nextStartedActivity).setup().get()
        waitFor(500) { false }
        // Swiped on to the video, the page after the photo.
        preview.viewPager.currentItem = 1
        waitFor(500) { false }

        // views.get(1) is the video page. The test asserts that tapping its iv_back finishes the
        // whole preview activity.
        preview.views.get(1).findViewById<View>(R.id.iv_back).performClick()
        assertTrue(preview.isFinishing)
    }

    @Test
    fun aPreviewRecreatedOnRotationStillShowsItsPages() {
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        PreviewActivity.open(from, listOf(MediaEntry(0, null, null, "http://p/1.jpg"), MediaEntry(0, null, null, "http://p/2.jpg")), 0)
        val preview = Robolectric.buildActivity(PreviewActivity::class.java, shadowOf(from).nextStartedActivity).setup()
        // recreate() runs the destroy and create cycle a rotation causes. The new instance's
        // adapter must still count both entries.
        preview.recreate()
        assertEquals(2, preview.get().adapter.count)
    }
}
