/*
 * Tests the common settings page and its view model against girgirUser. The first test opens the
 * page, polls until the switch list query was sent, then idles the main looper so the list can
 * render. The second calls switchMatchMaker twice, first with personality recommendation off and
 * then on. It checks that only the second call sends saveAutoSayHi. The recommendation flag is a
 * shared static field, so tearDown puts it back to false.
 */
package com.dorvarex.girgir.personal

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.dorvarex.girgir.ServerData
import com.dorvarex.girgir.personal.activity.PersonalCommonSettingActivity
import com.dorvarex.girgir.personal.bean.SwitchBizType
import com.dorvarex.girgir.personal.viewmodel.PersonalCommonSettingViewModel
import com.dorvarex.girgir.repository.CommonSwitchRepository
import com.girgir.proto.nano.GirgirUser
import com.hydra.ServerStandIn
import model.SwitchItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import tv.athena.util.AppContextHolder

/**
 * The common settings page lists its switches; auto say-hi opens only with personality
 * recommendation on, and then the change reaches girgirUser.
 */
@RunWith(RobolectricTestRunner::class)
class CommonSettingTest {
    @get:Rule
    val server = ServerData()

    @Before
    fun setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication())
    }

    @After
    fun tearDown() {
        CommonSwitchRepository.personalityRecommendOpen = false
    }

    /**
     * Filters every recorded request, of any service, by function name.
     */
    private fun sayHiRequests() = ServerStandIn.received().filter { it.functionName == "saveAutoSayHi" }

    @Test
    fun thePageListsItsSwitches() {
        // The reply carries no switch list, yet the page must still show at least three rows.
        server.answer("girgirUser", "queryGeneralSwitchList", GirgirUser.QueryGeneralSwitchListResp::class.java, """{"code": 0}""")
        val activity = Robolectric.buildActivity(PersonalCommonSettingActivity::class.java).setup().get()
        val deadline = System.currentTimeMillis() + 5000
        // Polls up to 5 s for the query, then sleeps 100 ms so the reply can land before the
        // looper is idled.
        while (ServerStandIn.received().none { it.functionName == "queryGeneralSwitchList" } && System.currentTimeMillis() < deadline) Thread.sleep(10)
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idle()

        val rows = activity.findViewById<RecyclerView>(R.id.rv_common_setting).adapter!!.itemCount
        assertTrue("rows: $rows", rows >= 3)
    }

    @Test
    fun autoSayHiOpensOnlyWithPersonalityRecommendationOn() {
        val viewModel = PersonalCommonSettingViewModel()
        // A MATCHMAKER_SEND item marked selected stands for the user switching it on.
        val item = SwitchItem().apply { bizType = SwitchBizType.MATCHMAKER_SEND; selected = true }

        CommonSwitchRepository.personalityRecommendOpen = false
        // With recommendation off, the call must clear the selection and send nothing.
        viewModel.switchMatchMaker(item, true)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(item.selected)
        assertTrue(sayHiRequests().isEmpty())

        CommonSwitchRepository.personalityRecommendOpen = true
        // Reselected because the first call cleared it.
        item.selected = true
        viewModel.switchMatchMaker(item, true)
        val deadline = System.currentTimeMillis() + 5000
        // Polls up to 5 s for the request, without idling the looper.
        while (sayHiRequests().isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(10)

        val sent = GirgirUser.SaveAutoSayHiReq.parseFrom(sayHiRequests().single().data)
        // For the MATCHMAKER_SEND item, the request must carry send status 1 and receive status
        // -1.
        assertEquals(1, sent.autoSayHiSendStatus)
        assertEquals(-1, sent.autoSayHiReceiveStatus)
    }
}
