package com.dorvarex.girgir.home

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import auth.Account
import auth.UserSession
import com.dorvarex.girgir.ServerData
import com.dorvarex.girgir.certification.impl.CertificationActivity
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.util.PullAppConfigUtils
import com.dorvarex.girgir.framework.util.ScreenUtils
import com.dorvarex.girgir.im.ChatFrom
import com.dorvarex.girgir.im.ui.chat.ChatActivity
import com.dorvarex.girgir.im.ui.chat.keyboard.topic.TopicActivity
import com.dorvarex.girgir.im.ui.chat.sweetkiss.SweetKissDialog
import com.dorvarex.girgir.revenue.gift.guard.GuardActivity
import com.dorvarex.girgir.schemalaunch.SchemeActivity
import com.dorvarex.girgir.schemalaunch.UriServiceImpl
import com.dorvarex.girgir.webview.JsSupportWebActivity
import com.dorvarex.girgir.webview.fragment.WebViewDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File

/** A girgir:// link opens its screen; one with a bad or missing parameter opens nothing. */
@RunWith(RobolectricTestRunner::class)
class DeepLinkRouteTest {

    /**
     * The rule's dir is where the feedback test writes the app_config.json that
     * PullAppConfigUtils.refreshConfig then reads.
     */
    @get:Rule
    val server = ServerData()

    /**
     * A fresh bare Activity for each test is the context of every direct route call;
     * nextStartedActivity on its shadow shows what a link opened from it.
     */
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Clears the account that the chat and dialog tests save, so it cannot change how a later
     * test's links route.
     */
    @After
    fun tearDown() = UserSession.clearCache()

    @Test
    fun linkOpensItsScreen() {
        // Both the true result and the started component are needed: true alone would not show
        // which screen the link chose.
        assertTrue(UriServiceImpl().route(activity, "girgir://UDB/LoginAction"))
        assertEquals(
            "com.dorvarex.girgir.login.activity.LoginActivity",
            shadowOf(activity).nextStartedActivity.component?.className
        )
    }

    @Test
    fun vipLinkOpensTheVipPage() {
        // The vipLevel query parameter does not stop the link from matching the VIP page.
        assertTrue(UriServiceImpl().route(activity, "girgir://vip?vipLevel=1"))
        assertEquals(
            "com.dorvarex.girgir.revenue.pay.vip.VipActivity",
            shadowOf(activity).nextStartedActivity.component?.className
        )
    }

    @Test
    fun linksToTheModulesServicesOpenTheirScreens() {
        // The links are routed in order and each started component name is collected, so the
        // result list lines up with the expected classes one to one.
        val opened = listOf(
            "girgir://Me/Certify",
            "girgir://customTopic?index=1",
            "girgir://guard?uid=7&sid=5001&playType=0&target=0&roomType=0"
        ).map {
            // The link itself is the failure message, so a failed assertion names the link that
            // did not route.
            assertTrue(it, UriServiceImpl().route(activity, it))
            // nextStartedActivity removes the intent it returns, so each pass reads only the
            // activity that its own link started.
            shadowOf(activity).nextStartedActivity.component?.className
        }
        assertEquals(listOf(CertificationActivity::class.java.name, TopicActivity::class.java.name, GuardActivity::class.java.name), opened)
    }

    @Test
    fun feedbackLinkOpensTheCustomerServicePageThatTheConfigNames() {
        // The JSON key comes from the AppConfigKey constant, so the config entry follows that
        // key's name.
        File(server.dir, "app_config.json").writeText("""{"${AppConfigKey.CUSTOMER_SERVISE_CENTER_URL.key}": "http://localhost/kefu.html"}""")
        // The refreshed config has to be in place before routing, because the feedback page's
        // address is read from it.
        PullAppConfigUtils.refreshConfig()
        // Runs the work that the refresh posted to the main thread before the link is routed.
        ShadowLooper.idleMainLooper()

        assertTrue(UriServiceImpl().route(activity, "girgir://feedback"))
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(JsSupportWebActivity::class.java.name, page.component?.className)
        // The page address is the configured URL with a query appended, so only its start and the
        // "?" are checked.
        assertTrue(page.getStringExtra("yyweburl")!!.startsWith("http://localhost/kefu.html?"))
    }

    @Test
    fun aLinkValidOnlyInAChatActsInTheOpenChat() {
        // With no chat open, the same link is refused; this is the contrast for the routing over
        // the chat below.
        assertFalse(UriServiceImpl().route(activity, "girgir://sweetKissCheck/"))
        // A signed-in user's chat, with the screen size the main page reads when it starts.
        val account = Account.Builder().withUserId(7001L).withAutoLogin(true).build()
        // The account is both saved and made current, so the chat starts for signed-in user 7001.
        UserSession.saveAccount(account)
        UserSession.updateAccount(account)
        ScreenUtils.init(activity)
        val chat = Robolectric.buildActivity(
            ChatActivity::class.java,
            ChatActivity.buildIntent(RuntimeEnvironment.getApplication(), 7002L, ChatFrom.SESSION)
        ).setup().get()

        // The link comes from outside: SchemeActivity routes it over the open chat.
        Robolectric.buildActivity(SchemeActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("girgir://sweetKissCheck/"))).setup()
        // Lets SchemeActivity's routing and the dialog's fragment transaction finish.
        ShadowLooper.idleMainLooper()
        // Searches the chat's fragments and one level of their child fragments, since the dialog
        // can be added to either manager.
        val fragments = chat.supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }
        // single() also fails if the dialog was shown twice; 7002 is the chat partner from
        // buildIntent, not the signed-in 7001.
        assertEquals(7002L, fragments.filterIsInstance<SweetKissDialog>().single().targetUid)
    }

    /** A dialog's link from outside (a push, a browser) shows the dialog over the app's screen, not on SchemeActivity. */
    @Test
    fun aDialogLinkFromOutsideShowsOverTheScreenUnderIt() {
        val account = Account.Builder().withUserId(7001L).withAutoLogin(true).build()
        UserSession.saveAccount(account)
        UserSession.updateAccount(account)
        // A plain AppCompatActivity, the screen under SchemeActivity, whose fragment manager must
        // receive the dialog.
        val screen = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The url value is percent-encoded so that its own colon and slashes stay inside the
        // single query parameter.
        Robolectric.buildActivity(SchemeActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("girgir://webDialog/h5?url=http%3A%2F%2Flocalhost%2Fpage.html"))).setup()
        ShadowLooper.idleMainLooper()
        assertTrue(screen.supportFragmentManager.findFragmentByTag("webViewDialog") is WebViewDialog)
    }

    @Test
    fun badOrMissingParameterOpensNothing() {
        assertFalse(UriServiceImpl().route(activity, "girgir://dynamic/detail?dynamicId=abc"))
        assertFalse(UriServiceImpl().route(activity, "girgir://Profile/Me?extraMessage=x"))
        assertFalse(UriServiceImpl().route(activity, "girgir://nowhere"))
        // The same path as the dialog link above, but without its url parameter.
        assertFalse(UriServiceImpl().route(activity, "girgir://webDialog/h5"))
        // None of the four refused links started an activity.
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
