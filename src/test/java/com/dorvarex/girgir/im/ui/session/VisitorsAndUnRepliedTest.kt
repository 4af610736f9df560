/*
 * Drives two IM side pages end to end under Robolectric. Each test first seeds data: a canned
 * reply for the recent-visitors RPC, or rows written straight into the IM database. It then routes
 * a link through UriServiceImpl from a blank activity, starts the activity the router asked for
 * and lays out its list until the expected number of rows appears. Clicking a row is checked only
 * by the class name of the next started activity, which must be ChatActivity.
 */
package com.dorvarex.girgir.im.ui.session

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import auth.Account
import auth.UserSession
import com.dorvarex.girgir.ServerData
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.data.db.IMDatabase
import com.dorvarex.girgir.im.data.entity.Session
import com.dorvarex.girgir.im.data.entity.User
import com.dorvarex.girgir.im.ui.chat.ChatActivity
import com.dorvarex.girgir.schemalaunch.UriServiceImpl
import com.dorvarex.girgir.waitFor
import com.girgir.proto.nano.GirgirUser
import kotlinx.coroutines.Dispatchers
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

/** The IM's side pages opened by their links: the recent visitors (girgir://vistors) and the un-replied chats (girgir://IM/unReply). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VisitorsAndUnRepliedTest {
    /**
     * JUnit rule whose answer() calls register the RPC replies a page receives during the test.
     */
    @get:Rule
    val server = ServerData()

    @Before
    fun setUp() {
        // Runs before every test, so each page opens with the app context set and user 6100 as the
        // current account.
        tv.athena.util.AppContextHolder.init(RuntimeEnvironment.getApplication())
        UserSession.updateAccount(Account.Builder().withUserId(6100L).build())
    }

    /**
     * Routes uri from a blank activity and fails the test if the router refuses it. It then builds
     * and sets up the activity class named in the started intent, passing that intent along so the
     * page sees its extras.
     */
    private fun open(uri: String): Activity {
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertTrue(UriServiceImpl().route(from, uri))
        val intent = shadowOf(from).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /**
     * The list creates child views only after a measure and layout, so both are forced at
     * 1080x1920 before the rows are counted. It returns true only for exactly count children,
     * which lets waitFor poll until adapter updates land.
     */
    private fun rows(list: RecyclerView, count: Int): Boolean {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return list.childCount == count
    }

    @Test
    fun theRecentVisitorsShowTheFirstOnlyToANonVipAndItOpensAChat() {
        // Two visitors and totalNum 2: the first row must show Kim, and the second must show the
        // locked text instead of Lou.
        server.answer("girgirUser", "getRecentVisitorsV2", GirgirUser.GetRecentVisitorsV2Resp::class.java,
            """{"totalNum": 2, "userVisitors": [{"userInfo": {"uid": 6101, "nickName": "Kim"}},
                {"userInfo": {"uid": 6102, "nickName": "Lou"}}]}""")
        val page = open("girgir://vistors")
        val list = page.findViewById<RecyclerView>(R.id.recycleView)
        waitFor { rows(list, 2) }

        assertEquals("Kim", list.getChildAt(0).findViewById<TextView>(R.id.tv_visitor_name).text)
        // Beyond the preview count a non-VIP sees a locked row, not the visitor.
        assertEquals(page.getString(R.string.im_recent_visitor_locked),
            list.getChildAt(1).findViewById<TextView>(R.id.tv_locked_visitor).text)
        // The frame with id fl_recent_visitor_check must be visible alongside the locked row.
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.fl_recent_visitor_check).visibility)

        // The unlocked first row opens ChatActivity from the visitors page itself.
        list.getChildAt(0).performClick()
        val chat = shadowOf(page).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, chat.component?.className)
    }

    @Test
    fun theUnRepliedPageListsTheChatsTheOtherHasNotAnswered() {
        val db = IMDatabase.getInstance()
        val now = System.currentTimeMillis()
        // Rows are written on the IO dispatcher, and runBlocking waits for them, so both sessions
        // exist before the page loads. The two sessions differ only in hasRecieveReply: 0 for 6201
        // and 1 for 6202.
        runBlocking(Dispatchers.IO) {
            db.userDao().insert(User(uid = 6201L, nickname = "Cy"), User(uid = 6202L, nickname = "Di"))
            db.sessionDao().insert(
                Session(6201L, updateTime = now, hasReply = true, hasRecieveReply = 0, intimateValue = 1),
                Session(6202L, updateTime = now, hasReply = true, hasRecieveReply = 1, intimateValue = 1)
            )
        }
        val page = open("girgir://IM/unReply")
        val list = page.findViewById<RecyclerView>(R.id.rv_all_session)
        // Exactly one row is expected: the session with hasRecieveReply 0 is listed, and the one
        // with 1 is not.
        waitFor { rows(list, 1) }

        assertEquals(1, list.childCount)
        assertEquals("Cy", list.getChildAt(0).findViewById<TextView>(R.id.tv_session_name).text)
        list.getChildAt(0).performClick()
        val chat: Intent = shadowOf(page).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, chat.component?.className)
    }
}
