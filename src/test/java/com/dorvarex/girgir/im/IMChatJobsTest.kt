package com.dorvarex.girgir.im

import android.app.Application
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
import com.syroren.im.model.chat.Message
import com.syroren.im.model.chat.store.MessageStoreStrategy
import chat.ChatRoomMember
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
 * refuses with 30009 shows that refusal's dialog.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class IMChatJobsTest {

    @get:Rule
    val server = ServerData()

    private val me = 1001L

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        tv.athena.util.AppContextHolder.init(app)
        UserSession.updateAccount(Account.Builder().withUserId(me).build())
        HMR.open(me, "", null)
    }

    private fun sessionList(): List<SessionWithUsers> = runBlocking {
        val page = IMDatabase.getInstance().sessionDao().getSessionPagerList(-1, System.currentTimeMillis())
            .load(PagingSource.LoadParams.Refresh(null, 20, false))
        (page as PagingSource.LoadResult.Page).data
    }

    @Test
    fun aSentTextIsAcknowledgedAndHeadsTheSessionList() {
        // What the chat's send does: the text goes to the repository, which stores it, hands it
        // to the IM cloud and puts it on the session.
        var sent: Msg? = null
        val msg = Msg(2002L).apply {
            senderUid = me
            insertTime = System.currentTimeMillis()
            textInfo = TextInfo("hello")
        }
        IMDataRepository.sendMsg(msg, true, { sent = it }, { _, _ -> })
        waitFor { sent != null && sessionList().firstOrNull()?.session?.sessionUid == 2002L }

        val cloud = StandInChatService.get().sentMessages().last()
        assertEquals(2002L, cloud.receiver.id)
        assertEquals("hello", (cloud.content as Text).text)
        val head = sessionList().first()
        assertEquals(2002L, head.session.sessionUid)
        assertEquals("hello", head.lastMsg?.textInfo?.content)
        assertEquals(0, head.session.unReadNum)
        waitFor { runBlocking { IMDataRepository.getMsgByUuid(msg.uuid)?.status } == MsgStatus.SUCCESS }
        assertEquals(MsgStatus.SUCCESS, runBlocking { IMDataRepository.getMsgByUuid(msg.uuid)?.status })
    }

    @Test
    fun anEmptyTextIsNotSent() {
        val before = StandInChatService.get().sentMessages().size
        var code: Int? = null
        ServiceHub.getService(IIMChatService::class.java)!!.sendTextMessage(2003L, "", object : IDataCallback<Boolean> {
            override fun onDataLoaded(data: Boolean) {}

            override fun onDataNotAvailable(code0: Int, msg: String) {
                code = code0
            }
        })
        assertEquals(-1, code)
        assertEquals(before, StandInChatService.get().sentMessages().size)
        assertTrue(sessionList().none { it.session.sessionUid == 2003L })
    }

    @Test
    fun anArrivingTextShowsUnreadInTheSessionList() {
        IMDataRepository.initRemoteDataSouce()
        StandInChatService.get().receiveText(3003L, "hi there")
        waitFor { sessionList().any { it.session.sessionUid == 3003L } }

        val session = sessionList().first { it.session.sessionUid == 3003L }
        assertEquals("hi there", session.lastMsg?.textInfo?.content)
        assertEquals(1, session.session.unReadNum)
    }

    @Test
    fun textsArrivingFromAUserNotYetKnownAllCountAsUnread() {
        // No server answers the user's info, so the sender stays a user this device does not know.
        IMDataRepository.initRemoteDataSouce()
        StandInChatService.get().receiveText(3004L, "one")
        waitFor { sessionList().any { it.session.sessionUid == 3004L } }
        StandInChatService.get().receiveText(3004L, "two")
        waitFor { sessionList().first { it.session.sessionUid == 3004L }.lastMsg?.textInfo?.content == "two" }

        assertEquals(2, sessionList().first { it.session.sessionUid == 3004L }.session.unReadNum)
    }

    @Test
    fun twoTextsArrivingTogetherFromANewSenderCountTwo() {
        IMDataRepository.initRemoteDataSouce()
        StandInChatService.get().receiveText(3005L, "one")
        StandInChatService.get().receiveText(3005L, "two")
        waitFor(2000) { (sessionList().firstOrNull { it.session.sessionUid == 3005L }?.session?.unReadNum ?: 0) >= 2 }

        assertEquals(2, sessionList().first { it.session.sessionUid == 3005L }.session.unReadNum)
    }

    @Test
    fun textsArrivingTogetherPreviewTheLatest() {
        IMDataRepository.initRemoteDataSouce()
        val now = System.currentTimeMillis()
        listOf("one", "two", "three").forEachIndexed { i, text ->
            StandInChatService.get().receive(Message(ChatRoomMember(me), Text(text)).apply {
                sender = ChatRoomMember(3006L)
                timestamp = now + i
                storeStrategy = MessageStoreStrategy()
            })
        }
        waitFor(2000) { (sessionList().firstOrNull { it.session.sessionUid == 3006L }?.session?.unReadNum ?: 0) >= 3 }

        assertEquals("three", sessionList().first { it.session.sessionUid == 3006L }.lastMsg?.textInfo?.content)
    }

    @Test
    @Config(application = TestGirGirApplication::class)
    fun aTextTheServerRefusesWith30009ShowsItsDialog() {
        server.answer("girgirNotice", "queryStrikeUpV3Num", Notice.QueryStrikeUpV3NumResp::class.java, """{"code": 0, "num": 2}""")
        File(server.dir, "im").apply { mkdirs() }.resolve("send.json").writeText("""{"error": {"code": 30009, "desc": "refused"}}""")
        assertTrue((Host.app as GirGirApplication).launchDispatcher.await(10_000))
        val account = Account.Builder().withUserId(me).withAutoLogin(true).build()
        IdGenerator.saveLastAccount(account)
        IdGenerator.updateAccount(account)
        try {
            val chat = Host.start(Host.launcherIntent("girgir://imChat/detail?uid=2004"))
            chat.findViewById<EditText>(R.id.et_chat).setText("hello")
            chat.findViewById<View>(R.id.btn_send).performClick()
            waitFor { "去搭讪" in Host.texts(chat) }

            assertTrue(Host.texts(chat).toString(), Host.texts(chat).containsAll(listOf("TA暂时无法回复你，去搭讪认识更多新朋友吧", "去搭讪")))
        } finally {
            IdGenerator.saveLastAccount(Account.Builder().build())
            IdGenerator.clearCache()
        }
    }
}
