/*
 * Tests the IM tab's session data and screens in three areas. The first is AllSessionFragment's
 * list, built from messages stored through IMDataRepository. The second is the intimate list,
 * filled from getUserIntimacyMap once the config center enables the query. The third is
 * call-record paging in CallRecordFragment and CallRecordViewModel. Messages are stored with
 * arrive, which waits for each write, so their order and times are fixed before any screen is
 * built. Lists are measured and laid out inside waitFor so their rows are bound and can be read.
 */
package com.dorvarex.girgir.im.ui.session

import android.app.Application
import android.view.View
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
import com.dorvarex.girgir.im.ui.session.callrecord.CallRecordFragment
import com.dorvarex.girgir.im.ui.session.callrecord.CallRecordViewModel
import com.dorvarex.girgir.im.ui.session.sessionandintimate.AllSessionFragment
import com.dorvarex.girgir.ServerData
import com.dorvarex.girgir.TestGirGirApplication
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.util.PullAppConfigUtils
import com.dorvarex.girgir.waitFor
import com.girgir.proto.nano.GirgirLiveplay
import com.girgir.proto.nano.GirgirNotice
import com.scwang.smartrefresh.layout.SmartRefreshLayout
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
import org.robolectric.annotation.Config
import java.io.File

/** The IM tab's session list shows each chat with its user, the newest first, with what is unread. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class IMSessionListTest {
    /**
     * Answers the server calls and keeps the requests for the asserts.
     */
    @get:Rule
    val server = ServerData()

    @Before
    fun setUp() {
        tv.athena.util.AppContextHolder.init(RuntimeEnvironment.getApplication())
        UserSession.updateAccount(Account.Builder().withUserId(5005L).build())
    }

    /**
     * Stores one message from the given uid at the given insertTime and waits for its callback.
     * Repeated calls from one uid raise that session's unread count, as the list test shows with
     * Bo.
     */
    private fun arrive(from: Long, text: String, time: Long) {
        var stored = false
        IMDataRepository.sendMsg(Msg(from).apply {
            senderUid = from
            insertTime = time
            textInfo = TextInfo(text)
        }, false, { stored = true })
        waitFor { stored }
    }

    @Test
    fun theSessionListShowsTheChatsNewestFirstWithTheirUnreadCount() {
        var usersStored = false
        IMDataRepository.insertUser(arrayOf(User(uid = 6001L, nickname = "Ann"), User(uid = 6002L, nickname = "Bo"))) {
            usersStored = true
        }
        waitFor { usersStored }
        // Bo's two messages are newer than Ann's. Bo is row 0 with last text third and unread 2,
        // and Ann follows with unread 1.
        arrive(6001L, "first", 1_000L)
        arrive(6002L, "second", 2_000L)
        arrive(6002L, "third", 3_000L)

        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, AllSessionFragment()).commitNow()
        val list = activity.findViewById<RecyclerView>(R.id.rv_all_session)
        // Measure and layout run on each poll, so the rows are bound once both sessions have
        // loaded.
        waitFor {
            list.measure(
                View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)
            )
            list.layout(0, 0, 1080, 1920)
            list.childCount == 2
        }

        // Reads the text of the given view in bound row i.
        fun row(i: Int, id: Int) = list.getChildAt(i).findViewById<TextView>(id).text.toString()
        assertEquals(2, list.childCount)
        assertEquals("Bo", row(0, R.id.tv_session_name))
        assertEquals("third", row(0, R.id.tv_session_last_msg))
        assertEquals("2", row(0, R.id.tv_session_unread))
        assertEquals("Ann", row(1, R.id.tv_session_name))
        assertEquals("1", row(1, R.id.tv_session_unread))
    }

    /** With the app's own start, whose config center the config server answers. */
    @Test
    @Config(application = TestGirGirApplication::class)
    fun aNewSessionWhoseIntimacyTheServerGivesIsOnTheIntimateList() {
        // The config center has new sessions' intimacy asked for; the server gives 12 for 6003.
        File(server.dir, "app_config.json").writeText("""{"${AppConfigKey.QUERY_INTIMACY_INSERT_SESSION.key}": true}""")
        // refreshConfig reads the config just written to the server directory. waitFor holds until
        // the key reads true, so the message below arrives with the query already enabled.
        PullAppConfigUtils.refreshConfig()
        waitFor { AppConfigV2.getBoolean(AppConfigKey.QUERY_INTIMACY_INSERT_SESSION) }
        // Queued before the message arrives, because storing the new session is what asks for its
        // intimacy.
        server.answer("girgirNotice", "getUserIntimacyMap", GirgirNotice.GetUserIntimacyMapResp::class.java,
            """{"code": 0, "userIntimacyMap": {"6003": {"uid": 6003, "intimacy": 12}}}""")
        arrive(6003L, "hello", 4_000L)

        // The lambda re-runs the repository's suspend query with runBlocking on each poll.
        val onIntimateList = { runBlocking { IMDataRepository.getIntimateSessionList() }.any { it.session.sessionUid == 6003L } }
        waitFor(10_000) { onIntimateList() }
        assertTrue(onIntimateList())
        // The session row then holds the intimacy 12 from the server.
        assertEquals(12, runBlocking { IMDataRepository.getSessionByUid(6003L) }?.intimateValue)
    }

    @Test
    fun theCallRecordsAskForTheNextPageEachTimeMoreIsLoaded() {
        // Queues a one-item queryCallRecord reply whose uid is 6100 plus startTime; for example,
        // page(3) gives uid 6103 at startTime 3. It is called before each load so that each page
        // has its own row.
        val page = { startTime: Long ->
            server.answer("girgirLivePlay", "queryCallRecord", GirgirLiveplay.QueryCallRecordResp::class.java,
                """{"code": 0, "items": [{"uid": ${6100 + startTime}, "nickName": "Ann", "type": 1, "startTime": $startTime}]}""")
        }
        page(3)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The screen size, as the main page (the call records' host) reads it when it starts.
        com.dorvarex.girgir.framework.util.ScreenUtils.init(activity)
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, CallRecordFragment()).commitNow()
        val records = activity.findViewById<RecyclerView>(R.id.rv_call_record)
        // The first page is loaded by the fragment as it starts.
        waitFor { records.adapter!!.itemCount == 1 }
        page(2)
        // autoLoadMore takes the load-more path, and the adapter count grows by one per page.
        activity.findViewById<SmartRefreshLayout>(R.id.srl_refresh).autoLoadMore()
        waitFor { records.adapter!!.itemCount == 2 }
        page(1)
        activity.findViewById<SmartRefreshLayout>(R.id.srl_refresh).autoLoadMore()
        waitFor { records.adapter!!.itemCount == 3 }

        // The requests' page fields must be 1, 2 and 3 in order, one per load.
        assertEquals(listOf(1, 2, 3), server.received("queryCallRecord")
            .map { GirgirLiveplay.QueryCallRecordReq.parseFrom(it.data).page })
    }

    @Test
    fun moreCallRecordsLoadedBeforeAnyIsListedAreShown() {
        server.answer("girgirLivePlay", "queryCallRecord", GirgirLiveplay.QueryCallRecordResp::class.java,
            """{"code": 0, "items": [{"uid": 6103, "nickName": "Ann", "type": 1, "startTime": 3}]}""")
        // The view model on its own, with no earlier refresh: loadNextPage on an empty list must
        // still publish the one record.
        val model = CallRecordViewModel()
        model.loadNextPage()
        waitFor { model.callRecords.value?.size == 1 }
        assertEquals(6103L, model.callRecords.value?.single()?.uid)
    }
}
