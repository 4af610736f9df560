/*
 * Drives the chat screen under Robolectric with the IM store filled through IMDataRepository. A
 * user and an incoming message are stored first. The session list fragment is then hosted in a
 * plain FragmentActivity, its single row is clicked, and the ChatActivity intent that the click
 * starts is launched. The chat's RecyclerView rows are read by forcing a measure and layout pass.
 * setUp runs before each test and puts the app context, the signed-in account and HMR in place for
 * user me before any screen is built.
 */
package com.dorvarex.girgir.im.ui.chat

import android.app.Application
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import auth.Account
import auth.UserSession
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.data.IMDataRepository
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.TextInfo
import com.dorvarex.girgir.im.data.entity.User
import com.dorvarex.girgir.im.ui.session.sessionandintimate.AllSessionFragment
import com.dorvarex.girgir.waitFor
import com.syroren.im.HMR
import com.syroren.im.StandInChatService
import com.syroren.im.model.chat.contents.Text
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** The chat page opened from the session list shows what arrived (then read) and sends what is typed. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChatPageTest {

    /**
     * The signed-in user; ann is the other side of the chat in the first test, and the second test
     * uses a different uid with no stored messages.
     */
    private val me = 7001L
    private val ann = 7002L

    @Before
    fun setUp() {
        tv.athena.util.AppContextHolder.init(RuntimeEnvironment.getApplication())
        UserSession.updateAccount(Account.Builder().withUserId(me).build())
        HMR.open(me, "", null)
    }

    /**
     * Measures and lays the list out at a fixed size so its visible rows are bound, then returns
     * each row's tv_chat_content text. Rows without that view are dropped by mapNotNull. Forcing
     * the pass here lets rows be read without relying on a layout having already run.
     */
    private fun RecyclerView.texts(): List<String> {
        measure(
            View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)
        )
        layout(0, 0, 1080, 1920)
        return (0 until childCount).mapNotNull { getChildAt(it).findViewById<TextView?>(R.id.tv_chat_content)?.text?.toString() }
    }

    /**
     * Reads ann's session synchronously. When no session exists the result is null, so the asserts
     * comparing it to 1 or 0 fail rather than pass.
     */
    private fun unread() = runBlocking { IMDataRepository.getSessionByUid(ann) }?.unReadNum

    /**
     * Opens the chat the way a user would: host AllSessionFragment, wait for exactly one bound
     * session row, click it, check that the started intent targets ChatActivity, and build that
     * activity from it. This only works once exactly one session exists.
     */
    private fun openChatFromSessionList(): FragmentActivity {
        val sessions = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The screen size, as the main page (the session list's host) reads it when it starts.
        com.dorvarex.girgir.framework.util.ScreenUtils.init(sessions)
        sessions.supportFragmentManager.beginTransaction().add(android.R.id.content, AllSessionFragment()).commitNow()
        val list = sessions.findViewById<RecyclerView>(R.id.rv_all_session)
        // texts() is called only for its layout side effect, so that childCount counts bound rows;
        // its return value is ignored.
        waitFor { list.texts(); list.childCount == 1 }
        list.getChildAt(0).performClick()
        val intent = shadowOf(sessions).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(ChatActivity::class.java, intent).setup().get()
    }

    @Test
    fun aChatOpenedFromTheSessionListShowsWhatArrivedAndSendsWhatIsTyped() {
        // The user is stored before the message and each write is awaited through its callback, so
        // ann's record exists when her message lands; stored is reset so it can be reused for the
        // second write.
        var stored = false
        IMDataRepository.insertUser(arrayOf(User(uid = ann, nickname = "Ann"))) { stored = true }
        waitFor { stored }
        stored = false
        // senderUid is ann and insertTime is a second in the past, and the next assert expects
        // this message to count as one unread in ann's session.
        IMDataRepository.sendMsg(Msg(ann).apply {
            senderUid = ann
            insertTime = System.currentTimeMillis() - 1000
            textInfo = TextInfo("hi there")
        }, false, { stored = true })
        waitFor { stored }
        assertEquals(1, unread())

        val chat = openChatFromSessionList()
        val rows = chat.findViewById<RecyclerView>(R.id.rv_chat)
        // waitFor ends once the row is bound. The assertTrue after it repeats the check so that a
        // failure prints the row texts.
        waitFor { "hi there" in rows.texts() }
        assertTrue(rows.texts().toString(), "hi there" in rows.texts())
        // Opening the chat reads what arrived: the session's unread count clears.
        waitFor { unread() == 0 }
        assertEquals(0, unread())

        // The send path: typed text goes out through the send button, appears as a row, reaches
        // the chat service addressed to ann as Text content, and leaves the input empty.
        chat.findViewById<EditText>(R.id.et_chat).setText("hello Ann")
        chat.findViewById<View>(R.id.btn_send).performClick()
        waitFor { "hello Ann" in rows.texts() }

        assertTrue(rows.texts().toString(), "hello Ann" in rows.texts())
        val cloud = StandInChatService.get().sentMessages().last()
        assertEquals(ann, cloud.receiver.id)
        assertEquals("hello Ann", (cloud.content as Text).text)
        assertEquals("", chat.findViewById<EditText>(R.id.et_chat).text.toString())
    }

    @Test
    fun pressingSendWithNothingTypedSendsNothing() {
        // Built straight from buildIntent for 7003L, a uid with no stored messages, so the list
        // starts empty.
        val chat = Robolectric.buildActivity(
            ChatActivity::class.java,
            ChatActivity.buildIntent(RuntimeEnvironment.getApplication(), 7003L, com.dorvarex.girgir.im.ChatFrom.SESSION)
        ).setup().get()
        // Compared by count rather than by emptiness, so messages already in sentMessages() do not
        // affect the result.
        val before = StandInChatService.get().sentMessages().size

        chat.findViewById<View>(R.id.btn_send).performClick()
        // Runs queued main-thread work, so any send the click posted would have happened before
        // the asserts.
        ShadowLooper.idleMainLooper()

        assertEquals(before, StandInChatService.get().sentMessages().size)
        assertEquals(emptyList<String>(), chat.findViewById<RecyclerView>(R.id.rv_chat).texts())
    }
}
