package com.dorvarex.girgir.login

import android.Manifest
import android.app.Application
import android.widget.EditText
import android.widget.TextView
import org.robolectric.RobolectricTestRunner
import auth.IdGenerator
import axis.ServiceHub
import com.dorvarex.girgir.framework.auth.Auth
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.login.activity.LoginActivity
import com.dorvarex.girgir.login.impl.LoginServiceImpl
import com.dorvarex.girgir.login.jumpfirstactivity.JumpFirstActivityUtil
import com.dorvarex.girgir.login.privacy.dialog.PrivacyDialog
import com.jxinsurance.tcqianshou.R
import com.yy.platform.loginlite.AuthCore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * The login jobs through the app's own classes: privacy consent gating the sign-in SDK, the
 * login screen, phone + SMS code login, the saved account and auto-login of it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LoginTest {

    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppContextHolder.init(app)
        tv.athena.util.AppContextHolder.init(app)
        AuthCore.reset()
        // A new install: no consent given yet (the consent is cached in the process).
        PrivacyDialog.setAgreePrivacy(false)
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
    }

    /** Runs the main looper, waiting a little for work that comes back from other threads. */
    private fun idle(ms: Long = 0) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)
        repeat(20) {
            Thread.sleep(10)
            ShadowLooper.idleMainLooper()
        }
    }

    /** A new install: the login screen shows the privacy dialog; agreeing sets up the sign-in SDK. */
    private fun startAndAgree(): LoginActivity {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        idle(1100)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is PrivacyDialog && dialog.isShowing)
        assertNull(AuthCore.getInstance())
        dialog!!.findViewById<TextView>(R.id.tv_sure).performClick()
        idle()
        return activity
    }

    private fun smsLogin(activity: LoginActivity, phone: String, code: String) {
        activity.gotoPhoneLogin()
        idle()
        activity.findViewById<EditText>(R.id.et_phone).setText(phone)
        activity.findViewById<TextView>(R.id.tv_get_code).performClick()
        idle()
        activity.findViewById<EditText>(R.id.et_code).setText(code)
        activity.findViewById<android.view.View>(R.id.iv_privacy_check).isSelected = true
        activity.findViewById<TextView>(R.id.btn_login).performClick()
        idle()
    }

    @Test
    fun privacyConsentSetsUpSignInSdk() {
        startAndAgree()
        assertTrue(PrivacyDialog.isAgreePrivacy())
        assertNotNull(AuthCore.getInstance())
    }

    @Test
    fun phoneAndSmsCodeLoginSavesAccountAndGoesHome() {
        // The sign-in service already knows this number: no registration step.
        System.setProperty("loginlite.registered", "13800138000")
        try {
            val activity = startAndAgree()
            smsLogin(activity, "13800138000", AuthCore.smsCode())
            val saved = IdGenerator.loadAccount()
            assertNotEquals(0L, saved.userId)
            assertTrue(saved.autoLogin)
            val next = shadowOf(app).nextStartedActivity
            assertEquals(JumpFirstActivityUtil.FIRST_ACTIVITY, next?.component?.className)
            assertTrue(activity.isFinishing)
        } finally {
            System.clearProperty("loginlite.registered")
        }
    }

    @Test
    fun firstLoginOfANumberGoesToRegistration() {
        val activity = startAndAgree()
        smsLogin(activity, "13600136000", AuthCore.smsCode())
        val next = shadowOf(app).nextStartedActivity ?: shadowOf(activity).nextStartedActivity
        assertEquals(LoginServiceImpl.CONFIRM_INFO_ACTIVITY, next?.component?.className)
    }

    @Test
    fun wrongPhoneOrCodeIsRefused() {
        val activity = startAndAgree()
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
        ServiceHub.getService(ILoginService::class.java)!!.init(1L)
        Auth.authState = Auth.AuthState.NOTLOGIN
        Auth.autoLogin()
        idle()
        assertEquals(Auth.AuthState.SUCCESS, Auth.authState)
        assertEquals(uid, IdGenerator.currentAccount().userId)
    }

    @Test
    fun logoutForgetsTheAccount() {
        val activity = startAndAgree()
        smsLogin(activity, "13700137000", AuthCore.smsCode())
        ServiceHub.getService(ILoginService::class.java)!!.logout(activity)
        idle()
        assertEquals(0L, IdGenerator.loadAccount().userId)
        assertFalse(ServiceHub.getService(ILoginService::class.java)!!.isLogin)
    }
}
