package com.dorvarex.girgir.taskcenter

import android.app.Activity
import android.os.Looper
import app.axis.AxisServices
import com.dorvarex.girgir.ServerData
import com.dorvarex.girgir.event.LocalLogoutMessage
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.framework.util.PullAppConfigUtils
import com.dorvarex.girgir.schemalaunch.UriServiceImpl
import com.dorvarex.girgir.taskcenter.api.ItaskCenter
import com.dorvarex.girgir.webview.JsSupportWebActivity
import auth.Account
import auth.IdGenerator
import com.dorvarex.girgir.waitFor
import com.yy.spf.proto.nano.SpfMission
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.athena.core.sly.Sly
import java.io.File

/**
 * The task center asks the mission service for the user's daily missions and lists them as its
 * entrance texts; without an answer its entrance stays hidden. URI TASK_CENTER opens the task page that the
 * config server (its stand-in's app_config.json) names.
 */
@RunWith(RobolectricTestRunner::class)
class TaskCenterTest {
    /**
     * Unlike the other test classes' rules, this one is built without connect = false.
     */
    @get:Rule
    val server = ServerData()

    @Before
    fun setUp() {
        // User 42 is set as the account before the first logout.
        IdGenerator.updateAccount(Account.Builder().withUserId(42L).build())
        logOut()
    }

    /** The task center keeps its missions for the session; a logout clears them. */
    private fun logOut() {
        // The service is initialised before the logout message is posted, and the looper is then
        // idled so the message is handled.
        AxisServices.getService(ItaskCenter::class.java)!!.init()
        Sly.postMessage(LocalLogoutMessage())
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After
    fun tearDown() {
        logOut()
        IdGenerator.clearCache()
    }

    private fun openTaskCenter(): ItaskCenter {
        val activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        val taskCenter = AxisServices.getService(ItaskCenter::class.java)!!
        taskCenter.initTaskDataNeed(activity)
        // Waits until the mission request has reached the server; the sleep and idle then let its
        // answer, or its failure, be handled on the main thread.
        waitFor { server.received("getUserMissionExist").isNotEmpty() }
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idle()
        return taskCenter
    }

    @Test
    fun taskCenterListsTheMissionsTheServerAnswers() {
        // Two missions in one group, types 38 and 41; the entrance texts must list them in that
        // order.
        server.answer("spfMission", "getUserMissionExist", SpfMission.GetUserMissionExistResp::class.java, """{"hasUnfinishedMissions": true, "missionGroupInfo": {"missionInfos": [{"missionType": 38}, {"missionType": 41}]}}""")
        val taskCenter = openTaskCenter()

        assertEquals(true, taskCenter.showMainPageTaskEntrance().value)
        assertArrayEquals(intArrayOf(38, 41), taskCenter.getShowTaskEntranceTexts()!!.map { it.missionType }.toIntArray())
    }

    @Test
    fun noAnswerLeavesTheEntranceHidden() {
        // No answer is registered for getUserMissionExist.
        val taskCenter = openTaskCenter()

        assertEquals(false, taskCenter.showMainPageTaskEntrance().value)
        assertNull(taskCenter.getShowTaskEntranceTexts())
    }

    @Test
    fun taskCenterUriOpensTheTaskPageThatTheConfigServerNames() {
        // The person tab config holds the task center item's jumpUrl; refreshConfig reads the
        // file, and idling lets the config be applied.
        File(server.dir, "app_config.json").writeText("""{"${AppConfigKey.PERSON_TAB_CONFIG.key}": {"taskCenterItem": {"jumpUrl": "http://localhost/tasks.html"}}}""")
        PullAppConfigUtils.refreshConfig()
        shadowOf(Looper.getMainLooper()).idle()

        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        // route returns true when it handles the URI; the page is the next activity started from
        // that activity.
        assertTrue(UriServiceImpl().route(from, "girgir://taskCenter"))
        val page = shadowOf(from).nextStartedActivity
        assertEquals(JsSupportWebActivity::class.java.name, page.component?.className)
        // The task page URL travels in the yyweburl extra.
        assertEquals("http://localhost/tasks.html", page.getStringExtra("yyweburl"))
    }
}
