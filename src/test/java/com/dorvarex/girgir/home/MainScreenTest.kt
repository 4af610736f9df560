package com.dorvarex.girgir.home

import android.Manifest
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import auth.IdGenerator
import com.dorvarex.girgir.GirGirApplication
import com.dorvarex.girgir.framework.auth.Auth
import com.dorvarex.girgir.launchtasks.tasks.AsyncLaunchTaskFour
import com.dorvarex.girgir.ServerData
import com.dorvarex.girgir.framework.dataconfig.data.FragmentTab
import com.dorvarex.girgir.home.utils.DialogTimingShowTrigger
import com.dorvarex.girgir.waitFor
import com.girgir.proto.nano.GirgirUser
import com.hydra.StandInRPCService
import com.syroren.im.HMR
import com.syroren.im.StandInChatService
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import com.dorvarex.girgir.login.activity.LoginActivity
import com.dorvarex.girgir.login.privacy.dialog.PrivacyDialog
import com.dorvarex.girgir.start.Host
import com.dorvarex.girgir.video.BlinddateActivity
import com.dorvarex.girgir.video.living.BlinddateLivingFragment
import com.girgir.proto.nano.FindYouBroadcast
import com.girgir.proto.nano.FindYouMission
import com.google.protobuf.nano.MessageNano
import com.yy.liveplatform.proto.nano.LpfChannel
import com.google.android.material.tabs.TabLayout
import com.yy.platform.loginlite.AuthCore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import push.PushMessage
import tv.athena.core.sly.Sly
import tv.athena.service.api.event.BroadcastEvent
import java.util.concurrent.TimeUnit

/**
 * The start of a user who signs in: a new install agrees to the terms and signs in by phone and SMS
 * code on the login screen it starts at; the app goes on through IHomeService.toHome to MainActivity,
 * whose tabs are the config's tabs that have a page in the app.
 */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    /** No RPC channel but the one the app opens itself. */
    @get:Rule
    val server = ServerData(connect = false)

    @Before
    fun setUp() {
        shadowOf(Host.app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
    }

    @After
    fun tearDown() {
        System.clearProperty("loginlite.registered")
        System.clearProperty("im.incoming")
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { it.dismiss() }
    }

    private fun idle(ms: Long = 0) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)
        repeat(20) {
            Thread.sleep(10)
            ShadowLooper.idleMainLooper()
        }
    }

    private fun privacyDialogShown() = ShadowDialog.getShownDialogs().any { it is PrivacyDialog && it.isShowing }

    /** Agree on the login screen, then phone number and SMS code of a registered user (or of a new [phone]). */
    private fun signIn(phone: String = PHONE): Activity {
        assertTrue((Host.app as GirGirApplication).launchDispatcher.await(10_000))
        System.setProperty("loginlite.registered", PHONE)
        val login = Host.start(Host.launcherIntent(null)) as LoginActivity
        idle(1100)
        ShadowDialog.getLatestDialog()!!.findViewById<TextView>(R.id.tv_sure).performClick()
        idle()
        return signInOn(login, phone)
    }

    /** Phone number and SMS code on the login screen [login]; the screen it goes on to. */
    private fun signInOn(login: LoginActivity, phone: String = PHONE): Activity {
        login.gotoPhoneLogin()
        idle()
        login.findViewById<EditText>(R.id.et_phone).setText(phone)
        login.findViewById<TextView>(R.id.tv_get_code).performClick()
        idle()
        login.findViewById<EditText>(R.id.et_code).setText(AuthCore.smsCode())
        login.findViewById<View>(R.id.iv_privacy_check).isSelected = true
        login.findViewById<TextView>(R.id.btn_login).performClick()
        waitFor { shadowOf(Host.app).peekNextStartedActivity() != null }
        return Host.start(shadowOf(Host.app).nextStartedActivity)
    }

    @Test
    fun aSignedInUserStartsOnTheMainScreenWithItsTabs() {
        val screen = signIn()
        assertEquals(MainActivity::class.java, screen.javaClass)
        val tabs = screen.findViewById<TabLayout>(R.id.tabContainer)
        assertEquals(FlavorDiffConfigUtils.mainTabs.size, tabs.tabCount)
        assertEquals(FlavorDiffConfigUtils.mainTabs.map { it.tabName }, FlavorDiffConfigUtils.tabConfigs()
            .map { it.tabName }.filter { name -> FlavorDiffConfigUtils.getFragmentObserver(name ?: "") != null })
    }

    @Test
    fun aLinkOpenedAfterSignInOpensItsScreen() {
        signIn()
        val screen = Host.start(Host.launcherIntent("girgir://Me/Wallet?index=0"))
        assertEquals("com.dorvarex.girgir.revenue.pay.wallet.WalletActivity", screen.javaClass.name)
    }

    @Test
    fun aSecondStartWithTheSavedAccountOpensTheMainScreen() {
        signIn()
        // A new process: no account in memory and no sign-in SDK; its start signs the saved account in again.
        IdGenerator.clearCache()
        AuthCore.reset()
        Auth.authState = Auth.AuthState.NOTLOGIN
        AsyncLaunchTaskFour().initLogin()
        assertEquals(MainActivity::class.java, Host.start(Host.launcherIntent(null)).javaClass)
    }

    @Test
    fun consentGivenIsNotAskedAgainOnTheMainScreenButNewTermsAre() {
        signIn()
        idle()
        assertFalse(privacyDialogShown())

        // An update brings new terms: the consent kept was given before the terms had this version.
        Host.app.getSharedPreferences("login_privacy", Context.MODE_PRIVATE).edit().clear().commit()
        assertEquals(MainActivity::class.java, Host.start(Host.launcherIntent(null)).javaClass)
        idle()
        assertTrue(privacyDialogShown())
    }

    /** Texts waiting for a new install arrive once the user agrees and signs in: the IM tab shows their chat as unread, and the chat shows them. */
    @Test
    fun textsWaitingForANewUserShowInTheIMTabAndTheChat() {
        server.answer("girgirUser", "getUserInfos", GirgirUser.GetUserInfosResp::class.java,
            """{"code": 0, "userInfos": [{"uid": 1001, "nickName": "Ann"}]}""")
        System.setProperty("im.incoming", File(server.dir, "incoming").apply { writeText("1001\thello\n1001\tare you there\n") }.path)
        val screen = signIn()
        screen.findViewById<TabLayout>(R.id.tabContainer)
            .getTabAt(FlavorDiffConfigUtils.mainTabs.indexOfFirst { it.tabName == FragmentTab.IM.value })!!.select()
        val list = { Host.windows(screen).flatMap { views(it) }.firstOrNull { it.id == com.dorvarex.girgir.im.R.id.rv_all_session && it.isShown } as? RecyclerView }
        val unread = { list()?.getChildAt(0)?.findViewById<TextView>(com.dorvarex.girgir.im.R.id.tv_session_unread) }
        waitFor { unread()?.isShown == true && "Ann" in Host.texts(screen) }
        assertTrue(Host.texts(screen).toString(), unread()!!.isShown && "Ann" in Host.texts(screen))

        list()!!.getChildAt(0).performClick()
        val chat = Host.start(shadowOf(Host.app).nextStartedActivity)
        waitFor { Host.texts(chat).containsAll(listOf("hello", "are you there")) }
        assertTrue(Host.texts(chat).toString(), Host.texts(chat).containsAll(listOf("hello", "are you there")))
    }

    /**
     * A new number registers on the form; the main screen it reaches asks for the new user's recommended room and
     * offers it; its 去看看 opens the room's blind-date page, which enters the room as audience.
     */
    @Test
    fun aNewUserIsOfferedARoomThatOpensItsBlindDatePage() {
        server.answer("girgirUser", "getRandomAvatarInfo", GirgirUser.GetRandomAvatarInfoResp::class.java,
            """{"code": 0, "randomAvatarInfo": {"maleAvatarUrls": ["http://avatar/m1.webp"]}}""")
        server.answer("girgirUser", "login", GirgirUser.LoginResp::class.java, """{"code": 0}""")
        server.answer("findYouMission", "getNewUserRecommendRoom", FindYouMission.GetNewUserRecommendRoomResp::class.java,
            """{"code": 0, "room": {"sid": 5001, "title": "Date night"}}""")
        server.answer("lpfChannel", "entranceChannel", LpfChannel.EntranceChannelResp::class.java, """{"code": 0}""")
        val form = signIn("13600136000")
        form.findViewById<View>(R.id.et_birthday).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Host.idle()
        form.findViewById<View>(R.id.tv_jump_home).performClick()
        waitFor { shadowOf(Host.app).peekNextStartedActivity() != null }
        val screen = Host.start(shadowOf(Host.app).nextStartedActivity)
        assertEquals(MainActivity::class.java, screen.javaClass)

        val go = { Host.windows(screen).flatMap { views(it) }.firstOrNull { it.id == R.id.tv_operate && it.isShown } }
        assertTrue(Host.texts(screen).toString(), waitFor { go() != null && "Date night" in Host.texts(screen) })
        go()!!.performClick()
        val page = Host.start(shadowOf(Host.app).nextStartedActivity) as BlinddateActivity
        assertTrue(waitFor { page.supportFragmentManager.findFragmentByTag("TAG_LIVING") is BlinddateLivingFragment })
        assertTrue(waitFor { server.received("entranceChannel").isNotEmpty() })
        assertEquals(5001L, LpfChannel.EntranceChannelReq.parseFrom(server.received("entranceChannel").single().data).sid)
        // The user leaves the room (as its head's close button does).
        (page.supportFragmentManager.findFragmentByTag("TAG_LIVING") as BlinddateLivingFragment).backClick()
    }

    /** A user who logs out in the ME tab's settings and signs in again finds the recommend list on the new main screen. */
    @Test
    fun aNewSignInAfterALogoutShowsTheRecommendList() {
        server.answer("girgirUser", "getRecommendPayChatUsers", GirgirUser.GetRecommendPayChatUsersResp::class.java,
            """{"code": 0, "userInfos": [{"uid": 7, "nickName": "Ann", "age": 24}]}""")
        val first = signIn()
        first.findViewById<TabLayout>(R.id.tabContainer)
            .getTabAt(FlavorDiffConfigUtils.mainTabs.indexOfFirst { it.tabName == FragmentTab.ME.value })!!.select()
        idle()
        views(first.window.decorView).first { it.id == R.id.ll_setting && it.isShown }.performClick()
        val settings = Host.start(shadowOf(Host.app).nextStartedActivity)
        settings.findViewById<View>(R.id.tv_logout).performClick()
        val login = Host.start(shadowOf(Host.app).nextStartedActivity) as LoginActivity

        val screen = signInOn(login)
        assertEquals(MainActivity::class.java, screen.javaClass)
        waitFor { "Ann" in Host.texts(screen) }
        assertTrue(Host.texts(screen).toString(), "Ann" in Host.texts(screen))
    }

    /**
     * Another number signing in after a logout gets the chat as itself: the IM session left open by the first account
     * reopens with its uid, and its 消息 tab shows no avatar of the first account's latest unread sender.
     */
    @Test
    fun anotherAccountSigningInAfterALogoutReopensTheChatAsItself() {
        val avatar = File(server.dir, "ann.png").apply { ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", this) }
        server.answer("girgirUser", "getUserInfos", GirgirUser.GetUserInfosResp::class.java,
            """{"code": 0, "userInfos": [{"uid": 1001, "nickName": "Ann", "avatarUrl": "${avatar.path}"}]}""")
        val tabAvatar = { screen: Activity -> screen.findViewById<TabLayout>(R.id.tabContainer)
            .getTabAt(FlavorDiffConfigUtils.messageTabPosition)!!.customView!!.findViewById<View>(R.id.tab_avatar) }
        val first = signIn()
        waitFor { HMR.getState() == HMR.State.Opened }
        StandInChatService.get().receiveText(1001L, "hello")
        assertTrue(waitFor { tabAvatar(first).isShown })
        first.findViewById<TabLayout>(R.id.tabContainer)
            .getTabAt(FlavorDiffConfigUtils.mainTabs.indexOfFirst { it.tabName == FragmentTab.ME.value })!!.select()
        idle()
        views(first.window.decorView).first { it.id == R.id.ll_setting && it.isShown }.performClick()
        Host.start(shadowOf(Host.app).nextStartedActivity).findViewById<View>(R.id.tv_logout).performClick()
        val login = Host.start(shadowOf(Host.app).nextStartedActivity) as LoginActivity

        System.setProperty("loginlite.registered", "$PHONE,13900139000")
        val second = signInOn(login, "13900139000")
        val uid = IdGenerator.currentAccount().userId
        waitFor { HMR.getCurrentUser().id == uid }
        assertEquals(uid, HMR.getCurrentUser().id)
        assertEquals(HMR.State.Opened, HMR.getState())
        assertFalse(waitFor(2000) { tabAvatar(second).isShown })
    }

    /**
     * The account signs in on another device: the server's kick signs this client out and opens the login screen
     * over the main screen saying why; the main screen hears it (its logout's and kick-out's handlers each reset
     * the timed dialogs).
     */
    @Test
    fun aKickFromTheServerOpensTheLoginScreenOverTheMainScreen() {
        val screen = signIn()
        assertTrue(DialogTimingShowTrigger.started)
        shadowOf(Host.app).clearNextStartedActivities()
        ShadowLog.clear()

        StandInRPCService.kickOff(1, "signed in elsewhere")
        idle()
        assertEquals(0L, IdGenerator.currentAccount().userId)
        val login = Host.start(shadowOf(Host.app).nextStartedActivity)
        idle(1100)
        assertTrue(login is LoginActivity && !screen.isDestroyed)
        assertTrue(Host.texts(login).toString(), login.getString(R.string.login_kick_out_content) in Host.texts(login))
        assertEquals(2, ShadowLog.getLogsForTag("DialogTimingShowTrigger").count { it.msg == "reset" })
    }

    /** A gift broadcast on the main screen, then a push to this user while its banner shows: once the first leaves, the second banner shows its own names. */
    @Test
    fun giftBannersInARowEachShowTheirOwnNames() {
        val screen = signIn()
        val shows = { texts: List<String> -> waitFor(15_000) { idle(100); Host.texts(screen).containsAll(texts) } }
        Sly.post(BroadcastEvent(0L, 1L, 8888L, "girgirNotice", "svagBroadcast", giftBanner("Mira", "Kai", "Mira 送给 Kai 跑车x1")))
        assertTrue(shows(listOf("Mira", "Kai", "Mira 送给 Kai 跑车x1")))

        Sly.post(PushMessage(0L, "girgirNotice", "svagBroadcast", giftBanner("Zoe", "Nina", "Zoe 送给 Nina 城堡x1")))
        val second = shows(listOf("Zoe", "Nina", "Zoe 送给 Nina 城堡x1"))
        assertTrue(Host.texts(screen).toString(), second)
    }

    private fun giftBanner(sender: String, receiver: String, content: String) = MessageNano.toByteArray(FindYouBroadcast.SVGABroadcast().apply {
        broadcastType = 2
        svgaUrl = "https://cdn.girgir.test/banner.svga"
        text = mapOf("giveGiftUser" to "{\"nickName\": \"$sender\"}", "receiveGiftUser" to "{\"nickName\": \"$receiver\"}", "broadcastConent" to content)
            .map { (k, v) -> FindYouBroadcast.SVGAText().apply { key = k; value = v } }.toTypedArray()
    })

    private fun views(view: View): List<View> =
        listOf(view) + ((view as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    private companion object {
        const val PHONE = "13800138000"
    }
}
