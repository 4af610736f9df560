package com.dorvarex.girgir.home

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import auth.Account
import auth.IdGenerator
import axis.ServiceHub
import com.dorvarex.girgir.GirGirApplication
import com.dorvarex.girgir.ServerData
import com.dorvarex.girgir.framework.dataconfig.data.FragmentTab
import com.dorvarex.girgir.home.videomatch.VideoMatchActivity
import com.dorvarex.girgir.schemalaunch.IUriService
import com.dorvarex.girgir.start.Host
import com.dorvarex.girgir.waitFor
import com.girgir.proto.liveplay.nano.VideoMatch
import com.girgir.proto.nano.GirgirLiveplay
import com.yy.liveplatform.proto.nano.LpfExtbzPayphone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Quick video match from a girgir://videoMatch link: the balance is checked against the 1v1 price
 * first; enough opens the match page, which asks the server to match while it shows its tips; too
 * little opens the charge dialog over the screen the link was opened from, and no match.
 */
@RunWith(RobolectricTestRunner::class)
class VideoMatchTest {

    @get:Rule
    val server = ServerData()

    @Before
    fun setUp() {
        MainActivity.currentTabName = FragmentTab.RECOMMEND.value
        server.answer("lpfExtbzPayphone", "getCostStandard", LpfExtbzPayphone.GetCostStandardResp::class.java,
            """{"code": 0, "costStandard": {"price": 50}}""")
    }

    @After
    fun tearDown() {
        IdGenerator.saveLastAccount(Account.Builder().build())
        IdGenerator.clearCache()
    }

    /** Starts the app signed in, from the launcher or (as a link opened from outside) from [uri]. */
    private fun start(uri: String?): FragmentActivity {
        val app = RuntimeEnvironment.getApplication() as GirGirApplication
        assertTrue(app.launchDispatcher.await(10_000))
        val account = Account.Builder().withUserId(42L).withAutoLogin(true).build()
        IdGenerator.saveLastAccount(account)
        IdGenerator.updateAccount(account)
        return Host.start(Host.launcherIntent(uri)) as FragmentActivity
    }

    private fun balance(accountBalance: Int, duration: Int) =
        server.answer("girgirLivePlay", "queryOne2oneUserAccountBalanceInfo", GirgirLiveplay.QueryOne2oneUserAccountBalanceResp::class.java,
            """{"code": 0, "accountBalance": $accountBalance, "duration": $duration, "firstChargeDuration": 0}""")

    @Test
    fun enoughBalanceOpensTheMatchPageThatMatches() {
        balance(accountBalance = 60, duration = 0)
        server.answer("girgirLivePlay", "startMatch", VideoMatch.StartMatchResp::class.java,
            """{"code": 0}""")
        var page: android.app.Activity = start("girgir://videoMatch")
        if (page !is VideoMatchActivity) {
            var started: android.content.Intent? = null
            waitFor { shadowOf(Host.app).nextStartedActivity?.also { started = it } != null }
            assertEquals(VideoMatchActivity::class.java.name, started?.component?.className)
            page = Host.launch(started!!)
        }
        assertTrue(waitFor { server.received("startMatch").isNotEmpty() })
        assertTrue(page.getString(R.string.video_matching) in Host.texts(page))
    }

    @Test
    fun lowBalanceOpensTheChargeDialogAndNoMatch() {
        // 30 coins, under the price of 50, and no paid or first-charge minutes left.
        balance(accountBalance = 30, duration = 999)
        // The link as the app opens it on its main screen (a banner, a push).
        val top = start(null)
        assertEquals(MainActivity::class.java, top.javaClass)
        ServiceHub.getService(IUriService::class.java)!!.handlerUriDirect(top, "girgir://videoMatch")
        assertTrue(waitFor { top.supportFragmentManager.fragments.any { it is DialogFragment && it.javaClass.simpleName == "WalletDialog" } })
        assertNull(shadowOf(Host.app).nextStartedActivity)
        assertNull(shadowOf(top).nextStartedActivity)
        assertTrue(server.received("startMatch").isEmpty())
    }

    @Test
    fun lowBalanceByALinkFromOutsideOpensTheChargeDialogOverTheScreenUnderIt() {
        balance(accountBalance = 20, duration = 0)
        val top = start(null)
        // A push or a browser opens the link over the running app: SchemeActivity, which finishes at once.
        Host.start(Host.launcherIntent("girgir://videoMatch"))
        assertTrue(waitFor { top.supportFragmentManager.fragments.any { it.javaClass.simpleName == "WalletDialog" } })
        assertTrue(server.received("startMatch").isEmpty())
    }
}
