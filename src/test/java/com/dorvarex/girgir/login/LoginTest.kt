/*
 * Runs the login flows against the real LoginActivity, ConfirmInfoActivity and
 * CountrySelectActivity, with ServerData not connecting, so the only RPC channel is the one the
 * app opens after consent. Most tests begin with startAndAgree(), which builds LoginActivity,
 * waits for the privacy dialog, checks that AuthCore does not exist yet and taps agree. smsLogin()
 * then fills in the phone number, code and privacy tick and taps login. Outcomes are read from the
 * saved and current account in IdGenerator, Auth.authState, the next started activity and the last
 * dialog shown.
 */
package com.dorvarex.girgir.login

import android.Manifest
import android.app.Application
import android.widget.EditText
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.Button
import com.dorvarex.girgir.login.activity.ConfirmInfoActivity
import com.yy.imagepicker.image.bean.ImageItem
import com.yy.imagepicker.image.ui.ImageGridActivity
import java.io.File
import java.util.Calendar
import android.widget.TextView
import org.robolectric.RobolectricTestRunner
import auth.IdGenerator
import axis.ServiceHub
import com.dorvarex.girgir.framework.auth.Auth
import com.dorvarex.girgir.framework.auth.service.ServiceBinder
import com.hydra.Hydra
import com.irpcservice.IRPCService
import java.lang.reflect.Proxy
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.login.activity.CountrySelectActivity
import com.dorvarex.girgir.login.activity.LoginActivity
import com.dorvarex.girgir.login.util.CountryHelper
import com.dorvarex.girgir.start.Host
import androidx.recyclerview.widget.RecyclerView
import com.dorvarex.girgir.login.impl.LoginServiceImpl
import com.dorvarex.girgir.login.jumpfirstactivity.JumpFirstActivityUtil
import com.dorvarex.girgir.login.privacy.dialog.PrivacyDialog
import com.dorvarex.girgir.ServerData
import com.dorvarex.girgir.login.viewmodel.ConfirmInfoViewModel
import com.dorvarex.girgir.waitFor
import com.girgir.proto.nano.GirgirUser
import com.jxinsurance.tcqianshou.R
import com.yy.platform.loginlite.AuthCore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * The login jobs through the app's own classes, in the app as it starts on a new install (no
 * consent, no saved account): privacy consent gating the sign-in SDK, the login screen, phone + SMS
 * code login, the saved account and auto-login of it.
 */
@RunWith(RobolectricTestRunner::class)
class LoginTest {

    /**
     * A getter, so each use reads the application of the running test.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()

    /** No RPC channel but the one the app opens itself. */
    @get:Rule
    val server = ServerData(connect = false)

    @Before
    fun setUp() {
        AppContextHolder.init(app)
        // The phone-state permission is granted before any screen starts.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
    }

    /** The process ends with the test: its dialogs go with it. */
    @After
    fun tearDown() {
        // Only dialogs still showing are dismissed.
        ShadowDialog.getShownDialogs().filter { it.isShowing }.forEach { it.dismiss() }
    }

    /** Runs the main looper, waiting a little for work that comes back from other threads. */
    private fun idle(ms: Long = 0) {
        // First advances the looper clock by ms, so posts delayed up to that long run. Then 20
        // rounds of a 10 ms sleep and a drain give work from other threads about 200 ms to post
        // back.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)
        repeat(20) {
            Thread.sleep(10)
            ShadowLooper.idleMainLooper()
        }
    }

    /** A new install: the login screen shows the privacy dialog; agreeing sets up the sign-in SDK. */
    private fun startAndAgree(): LoginActivity {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // The privacy dialog appears only after a delay; 1100 ms of looper time must be enough for
        // it to be showing.
        idle(1100)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is PrivacyDialog && dialog.isShowing)
        // The sign-in SDK must not exist before consent is given.
        assertNull(AuthCore.getInstance())
        dialog!!.findViewById<TextView>(R.id.tv_sure).performClick()
        idle()
        return activity
    }

    /**
     * Each idle lets the previous step finish before the next one reads the screen. Invalid input
     * shows its message in tv_error instead of signing in, which wrongPhoneOrCodeIsRefused relies
     * on.
     */
    private fun smsLogin(activity: LoginActivity, phone: String, code: String) {
        activity.gotoPhoneLogin()
        idle()
        activity.findViewById<EditText>(R.id.et_phone).setText(phone)
        activity.findViewById<TextView>(R.id.tv_get_code).performClick()
        idle()
        activity.findViewById<EditText>(R.id.et_code).setText(code)
        // The privacy box is ticked by setting it selected directly, not by a click.
        activity.findViewById<android.view.View>(R.id.iv_privacy_check).isSelected = true
        activity.findViewById<TextView>(R.id.btn_login).performClick()
        idle()
    }

    @Test
    fun privacyConsentSetsUpSignInSdkAndOpensTheChannel() {
        startAndAgree()
        assertTrue(PrivacyDialog.isAgreePrivacy())
        assertNotNull(AuthCore.getInstance())
        // A new user's registration, the next request of a new install, reaches the server in the same run.
        server.answer("girgirUser", "login", GirgirUser.LoginResp::class.java, """{"code": 0}""")
        // Registration is submitted straight from a ConfirmInfoViewModel; first value 0 means the
        // login reply with code 0 came back.
        val register = ConfirmInfoViewModel()
        register.submitRegister()
        waitFor { register.registerResultLiveData.value != null }
        assertEquals(0, register.registerResultLiveData.value?.first)
    }

    @Test
    fun phoneAndSmsCodeLoginSavesAccountAndGoesHome() {
        // The sign-in service already knows this number: no registration step.
        System.setProperty("loginlite.registered", "13800138000")
        try {
            val activity = startAndAgree()
            // AuthCore.smsCode() supplies the code the sign-in service accepts.
            smsLogin(activity, "13800138000", AuthCore.smsCode())
            val saved = IdGenerator.loadAccount()
            assertNotEquals(0L, saved.userId)
            assertTrue(saved.autoLogin)
            // A known number saves an auto-login account, starts the first activity and finishes
            // the login screen.
            val next = shadowOf(app).nextStartedActivity
            assertEquals(JumpFirstActivityUtil.FIRST_ACTIVITY, next?.component?.className)
            assertTrue(activity.isFinishing)
        } finally {
            System.clearProperty("loginlite.registered")
        }
    }

    /**
     * A number the sign-in service does not know registers on the form it is sent to: the random
     * avatar the server offers stands until an album photo is chosen, which is uploaded; an empty
     * nickname sends nothing; the registration carries the filled-in info and goes home.
     */
    @Test
    fun aNewNumberRegistersOnTheFormWithAnUploadedPhotoAndGoesHome() {
        // With this avatar answer, the form opens with submit already enabled, which the assert
        // below checks.
        server.answer("girgirUser", "getRandomAvatarInfo", GirgirUser.GetRandomAvatarInfoResp::class.java,
            """{"code": 0, "randomAvatarInfo": {"maleAvatarUrls": ["http://avatar/m1.webp"]}}""")
        server.answer("girgirUser", "login", GirgirUser.LoginResp::class.java, """{"code": 0}""")
        val login = startAndAgree()
        smsLogin(login, "13600136000", AuthCore.smsCode())
        val next = shadowOf(app).nextStartedActivity
        assertEquals(LoginServiceImpl.CONFIRM_INFO_ACTIVITY, next?.component?.className)
        val form = Robolectric.buildActivity(ConfirmInfoActivity::class.java, next).setup().get()
        idle()
        val submit = form.findViewById<Button>(R.id.tv_jump_home)
        assertTrue(submit.isEnabled)

        form.findViewById<EditText>(R.id.et_nickname).setText("")
        assertFalse(submit.isEnabled)
        // Each tap a while after the last: the button takes one tap in 500 ms.
        idle(600)
        submit.performClick()
        idle(600)
        // With an empty nickname, no login request may reach the server.
        assertTrue(server.received("login").isEmpty())

        form.findViewById<EditText>(R.id.et_nickname).setText("Mia")
        form.findViewById<TextView>(R.id.et_birthday).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).run {
            // Months are zero-based in DatePickerDialog and Calendar, so 4 is May; the request's
            // birthday is compared with the same Calendar.set(1995, 4, 20).
            updateDate(1995, 4, 20)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        form.findViewById<View>(R.id.iv_camera).performClick()
        val album = ArrayList<View>()
        ShadowDialog.getLatestDialog()!!.window!!.decorView
            .findViewsWithText(album, app.getString(R.string.login_photo_select_album), View.FIND_VIEWS_WITH_TEXT)
        album.single().performClick()
        val pick = shadowOf(form).nextStartedActivityForResult
        // A three-byte file is returned as the album result, giving the form a local photo to
        // upload.
        val photo = File(app.cacheDir, "me.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        shadowOf(form).receiveResult(pick.intent, ImageGridActivity.RESULT_ITEMS,
            Intent().putExtra(ImageGridActivity.EXTRA_RESULT_ITEMS, arrayListOf(ImageItem().apply { path = photo.path })))
        idle()
        // Cleared so the wait below sees only the activity started after submitting.
        shadowOf(app).clearNextStartedActivities()
        submit.performClick()
        waitFor { server.received("login").isNotEmpty() }
        // The single login request is decoded and checked for nickname, gender 1, the chosen date
        // in millis and an avatar URL containing /uploads/ instead of the local path.
        val req = GirgirUser.LoginReq.parseFrom(server.received("login").single().data)
        assertEquals("Mia", req.userInfo.nickName)
        assertEquals(1, req.userInfo.gender)
        assertEquals(Calendar.getInstance().apply { clear(); set(1995, 4, 20) }.timeInMillis, req.userInfo.birthday)
        assertTrue(req.userInfo.avatarUrl, req.userInfo.avatarUrl.contains("/uploads/") && !req.userInfo.avatarUrl.startsWith(photo.path))

        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        // Host.start builds the activity from the started intent; its class must be the first
        // activity.
        assertEquals(JumpFirstActivityUtil.FIRST_ACTIVITY, Host.start(shadowOf(app).nextStartedActivity).javaClass.name)
    }

    @Test
    fun wrongPhoneOrCodeIsRefused() {
        val activity = startAndAgree()
        // A too-short number shows the phone error, a two-digit code shows the code error, and a
        // code other than AuthCore.smsCode() saves no account.
        smsLogin(activity, "1380013", AuthCore.smsCode())
        assertEquals(activity.getString(R.string.login_error_phone), activity.findViewById<TextView>(R.id.tv_error).text.toString())
        smsLogin(activity, "13800138000", "12")
        assertEquals(activity.getString(R.string.login_error_sms_code), activity.findViewById<TextView>(R.id.tv_error).text.toString())
        smsLogin(activity, "13800138000", "000000")
        assertEquals(0L, IdGenerator.loadAccount().userId)
    }

    @Test
    fun autoLoginWithAndWithoutSavedAccount() {
        val activity = startAndAgree()
        // Nothing saved: auto-login starts nothing.
        Auth.autoLogin()
        idle()
        assertEquals(Auth.AuthState.NOTLOGIN, Auth.authState)

        smsLogin(activity, "13900139000", AuthCore.smsCode())
        val uid = IdGenerator.loadAccount().userId
        // A second start: a new process sets up the sign-in SDK again and logs in by itself.
        AuthCore.reset()
        // The login service is initialised again with 1, and the state is reset to NOTLOGIN, so
        // autoLogin must sign in from the saved account alone.
        ServiceHub.getService(ILoginService::class.java)!!.init(1L)
        Auth.authState = Auth.AuthState.NOTLOGIN
        Auth.autoLogin()
        idle()
        assertEquals(Auth.AuthState.SUCCESS, Auth.authState)
        // currentAccount is read, because it reflects the session the auto-login restored.
        assertEquals(uid, IdGenerator.currentAccount().userId)
    }

    @Test
    fun logoutForgetsTheAccount() {
        val activity = startAndAgree()
        smsLogin(activity, "13700137000", AuthCore.smsCode())
        // Logging out through ILoginService must clear the saved account and make isLogin false.
        ServiceHub.getService(ILoginService::class.java)!!.logout(activity)
        idle()
        assertEquals(0L, IdGenerator.loadAccount().userId)
        assertFalse(ServiceHub.getService(ILoginService::class.java)!!.isLogin)
    }

    @Test
    fun aNewInstallStartsAtTheLoginScreenAndIsAskedForConsent() {
        // The launcher intent a new install gets must open LoginActivity, with the privacy dialog
        // up and no SDK.
        val screen = Host.start(Host.launcherIntent(null))
        assertTrue(screen is LoginActivity)
        idle(1100)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is PrivacyDialog && dialog.isShowing)
        assertNull(AuthCore.getInstance())
    }

    @Test
    fun aCountryChosenFromTheListSetsTheAreaCode() {
        val activity = startAndAgree()
        activity.gotoPhoneLogin()
        idle()
        activity.findViewById<TextView>(R.id.tv_area_code).performClick()
        // Tapping the area code asks CountrySelectActivity for a result. The test builds that
        // activity itself from the requested intent.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(CountrySelectActivity::class.java.name, request.intent.component?.className)

        val list = Robolectric.buildActivity(CountrySelectActivity::class.java, request.intent).setup().get()
        // Waits up to 100 rounds of 10 ms for CountryHelper to have its list before the rows are
        // laid out.
        repeat(100) { if (!CountryHelper.hasCountries()) { Thread.sleep(10); ShadowLooper.idleMainLooper() } }
        idle()
        val rows = list.findViewById<RecyclerView>(R.id.recyclerView)
        rows.measure(1080, 1920)
        rows.layout(0, 0, 1080, 1920)
        val brazil = (0 until rows.childCount).map { rows.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_country_name)?.text?.toString() == "Brazil" }
        brazil.performClick()
        assertTrue(list.isFinishing)

        // Feeds the country list's result code and intent back to the login screen, which must
        // then show +55.
        shadowOf(activity).receiveResult(request.intent, shadowOf(list).resultCode, shadowOf(list).resultIntent)
        assertEquals("+55", activity.findViewById<TextView>(R.id.tv_area_code).text.toString())
    }

    /** Every text the dialog shown last has on screen. */
    private fun dialogTexts(): List<String> {
        // Depth-first walk that collects non-empty TextView texts from the view and all its
        // descendants.
        fun walk(v: android.view.View): List<String> =
            (if (v is TextView && v.text.isNotEmpty()) listOf(v.text.toString()) else emptyList()) +
                ((v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { walk(g.getChildAt(it)) } } ?: emptyList())
        // Returns an empty list when no dialog has been shown.
        return ShadowDialog.getLatestDialog()?.window?.decorView?.let { walk(it) } ?: emptyList()
    }

    @Test
    fun kickOutSignsOutAndOpensTheLoginScreenSayingWhy() {
        System.setProperty("loginlite.registered", "13500135000")
        try {
            val activity = startAndAgree()
            // The connection the account is bound on; the server ends the session on it.
            var channel: IRPCService.EventListener? = null
            val real = Hydra.newIRPCServiceInstance()
            // A dynamic proxy forwards every call to a real Hydra instance. It also keeps the
            // listener passed to addEventListener, so the test can raise a kick-off on the channel
            // the account binds to.
            val connection = Proxy.newProxyInstance(IRPCService::class.java.classLoader, arrayOf(IRPCService::class.java)) { _, m, args ->
                if (m.name == "addEventListener") channel = args!![0] as IRPCService.EventListener
                if (args == null) m.invoke(real) else m.invoke(real, *args)
            } as IRPCService
            // Bound before login, so the listener is captured when the account binds.
            ServiceBinder.initService(1L, connection)
            smsLogin(activity, "13500135000", AuthCore.smsCode())
            val uid = IdGenerator.currentAccount().userId
            assertNotEquals(0L, uid)
            shadowOf(app).clearNextStartedActivities()

            // A kick-off with event 1 for the bound uid must clear both the current and the saved
            // account and start LoginActivity.
            channel!!.onKickoff(1, "signed in elsewhere", uid)
            idle()

            assertEquals(0L, IdGenerator.currentAccount().userId)
            assertEquals(0L, IdGenerator.loadAccount().userId)
            val next = shadowOf(app).nextStartedActivity
            assertEquals(LoginActivity::class.java.name, next?.component?.className)
            // The started LoginActivity is built from that intent, so the dialog it shows can be
            // read for the kick-out text.
            Robolectric.buildActivity(LoginActivity::class.java, next).setup()
            idle()
            assertTrue(dialogTexts().contains(app.getString(R.string.login_kick_out_content)))
        } finally {
            System.clearProperty("loginlite.registered")
        }
    }

    @Test
    fun refusingConsentTwiceLeavesTheLoginScreenAndStartsNoSdk() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        idle(1100)
        // The first refusal must not finish the screen; it brings up a second dialog with scenes
        // SECOND.
        ShadowDialog.getLatestDialog()!!.findViewById<TextView>(R.id.tv_cancel).performClick()
        idle()
        val second = ShadowDialog.getLatestDialog()
        assertTrue(second is PrivacyDialog && second.isShowing && second.scenes == IPrivacyService.Scenes.SECOND)
        // Refusing the second dialog as well finishes the login screen, with no consent stored and
        // no SDK created.
        second!!.findViewById<TextView>(R.id.tv_cancel).performClick()
        idle()
        assertTrue(activity.isFinishing)
        assertFalse(PrivacyDialog.isAgreePrivacy())
        assertNull(AuthCore.getInstance())
    }

    @Test
    fun consentToOlderTermsCountsOnlyOnceGivenAgain() {
        // Consent kept from before the current terms.
        PrivacyDialog.setAgreePrivacy(true)
        val privacy = ServiceHub.getService(IPrivacyService::class.java)!!
        // start() compares the stored consent with the current terms. With older consent it
        // reports a change and keeps SDK init blocked; after setAgreePrivacyAgreement(true) and
        // another start(), both flip.
        privacy.start()
        assertTrue(privacy.isPrivacyChange())
        assertFalse(PrivacyDialog.isAgreePrivacyForSdkInit())

        privacy.setAgreePrivacyAgreement(true)
        privacy.start()
        assertFalse(privacy.isPrivacyChange())
        assertTrue(PrivacyDialog.isAgreePrivacyForSdkInit())
    }
}
