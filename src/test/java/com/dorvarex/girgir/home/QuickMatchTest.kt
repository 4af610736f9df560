/*
 * Tests open the quick match page from its deep link as user 42, with canned startMatch replies
 * from the ServerData rule. setUp answers the real-name query (getSaAuthInfo) and switches
 * personalityRecommendOpen on; tearDown switches it off and signs out. openQuickMatch handles both
 * launch paths. The link may open QuickMatchActivity itself, or a screen that then starts it; in
 * that case the started intent is caught and launched by hand. The local waitFor advances the main
 * looper one frame at a time, so delayed work such as the 3 s charge dialog comes due.
 */
package com.dorvarex.girgir.home

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import auth.Account
import auth.IdGenerator
import com.dorvarex.girgir.GirGirApplication
import com.dorvarex.girgir.ServerData
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.framework.dataconfig.data.FragmentTab
import com.dorvarex.girgir.home.quick.view.QuickMatchActivity
import com.dorvarex.girgir.repository.CommonSwitchRepository
import com.dorvarex.girgir.start.Host
import com.girgir.proto.liveplay.nano.VideoMatch
import com.girgir.proto.nano.GirgirUser
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * The quick match page from girgir://videoMatchNew, for a user whose real name the server has
 * verified: it asks the server to match and shows the server's welcome text; when the server
 * answers that the balance is too low (1001), the page shows the match failed and, after 3 s,
 * the charge dialog; when it answers that a real name is needed (1008), it asks for one, and the
 * page closes when the user declines.
 */
@RunWith(RobolectricTestRunner::class)
class QuickMatchTest {

    @get:Rule
    val server = ServerData()

    @Before
    fun setUp() {
        MainActivity.currentTabName = FragmentTab.RECOMMEND.value
        CommonSwitchRepository.personalityRecommendOpen = true
        server.answer("girgirUser", "getSaAuthInfo", GirgirUser.GetSaAuthInfoResp::class.java,
            """{"code": 0, "uid": 42, "authStatus": 1}""")
    }

    @After
    fun tearDown() {
        CommonSwitchRepository.personalityRecommendOpen = false
        IdGenerator.saveLastAccount(Account.Builder().build())
        IdGenerator.clearCache()
    }

    /** Runs the main looper, its clock going on a frame at a time, until [done] or 8 s. */
    private fun waitFor(done: () -> Boolean): Boolean {
        // 500 rounds of 16 ms of looper time make the 8 s bound, 500 × 16 = 8000 ms. Each round
        // also sleeps 10 ms of real time, so work on other threads, such as a server reply, can
        // land.
        repeat(500) {
            if (done()) return true
            Thread.sleep(10)
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)
        }
        // One last check after the final frame, so a condition met in the 500th frame still
        // counts.
        return done()
    }

    private fun openQuickMatch(): FragmentActivity {
        val app = RuntimeEnvironment.getApplication() as GirGirApplication
        assertTrue(app.launchDispatcher.await(10_000))
        val account = Account.Builder().withUserId(42L).withAutoLogin(true).build()
        IdGenerator.saveLastAccount(account)
        IdGenerator.updateAccount(account)
        var page: Activity = Host.start(Host.launcherIntent("girgir://videoMatchNew"))
        // If the link did not land on QuickMatchActivity directly, the first screen is expected to
        // start it.
        if (page !is QuickMatchActivity) {
            var started: Intent? = null
            // nextStartedActivity removes the intent from Robolectric's queue, so also{} keeps it
            // in started; a second read would not see it again.
            assertTrue("the quick match page started", waitFor { shadowOf(Host.app).nextStartedActivity?.also { started = it } != null })
            assertEquals(QuickMatchActivity::class.java.name, started?.component?.className)
            // Robolectric only records started intents and does not create the activities, so the
            // caught intent is launched here.
            page = Host.launch(started!!)
        }
        return page as FragmentActivity
    }

    @Test
    fun theMatchPageMatchesAndShowsTheWelcome() {
        server.answer("girgirLivePlay", "startMatch", VideoMatch.StartMatchResp::class.java,
            """{"code": 0, "firstCarouselText": "Welcome, matching you now"}""")
        val page = openQuickMatch()
        assertTrue(waitFor { "Welcome, matching you now" in Host.texts(page) })
        // Exactly one startMatch request: showing the welcome text must not trigger a second
        // match.
        assertEquals(1, server.received("startMatch").size)
        assertTrue(page.findViewById<TextView>(R.id.tv_matching).isShown)
    }

    @Test
    fun backWhileMatchingLeavesWithoutAskingForAnotherMatch() {
        server.answer("girgirLivePlay", "startMatch", VideoMatch.StartMatchResp::class.java,
            """{"code": 0, "firstCarouselText": "Welcome, matching you now"}""")
        val page = openQuickMatch()
        assertTrue(waitFor { "Welcome, matching you now" in Host.texts(page) })
        page.findViewById<TextView>(R.id.btn_video_quick_match_back).performClick()
        // The back tap finishes the page at once, with no wait.
        assertTrue(page.isFinishing)
        // waitFor returns false only after the full 8 s pass without a second startMatch, so this
        // shows that leaving asks for no new match.
        assertFalse(waitFor { server.received("startMatch").size > 1 })
    }

    @Test
    fun tooLowABalanceFailsTheMatchAndOpensTheChargeDialog() {
        server.answer("girgirLivePlay", "startMatch", VideoMatch.StartMatchResp::class.java,
            """{"code": 1001, "message": "balance too low"}""")
        val page = openQuickMatch()
        assertTrue(waitFor { page.findViewById<TextView>(R.id.tv_match_failed).isShown })
        // After the 1001 reply, the back button's label becomes the text_video_quick_match_im
        // string.
        assertEquals(page.getString(R.string.text_video_quick_match_im), page.findViewById<TextView>(R.id.btn_video_quick_match_back).text)
        // WalletDialog is matched by its simple name because its class is not imported here. The 8
        // s bound of waitFor covers the 3 s delay before the dialog opens.
        assertTrue(waitFor { page.supportFragmentManager.fragments.any { it.javaClass.simpleName == "WalletDialog" } })
    }

    @Test
    fun aMatchThatNeedsTheRealNameAsksForItAndDecliningLeavesThePage() {
        server.answer("girgirLivePlay", "startMatch", VideoMatch.StartMatchResp::class.java, """{"code": 1008}""")
        val page = openQuickMatch()
        assertTrue(waitFor { page.getString(R.string.one_realname) in Host.texts(page) })
        // single() also asserts that the real-name request is the page's only CommonDialog.
        val dialog = page.supportFragmentManager.fragments.filterIsInstance<CommonDialog>().single()
        dialog.requireView().findViewById<TextView>(R.id.tv_common_dialog_cancel).performClick()

        // Back on the page (its dialog gone), the page closes.
        Host.controllers.last().pause().resume()
        // isFinishing is checked right after the resume with no wait, so the page must start
        // finishing within that pause and resume.
        assertTrue(page.isFinishing)
    }
}
