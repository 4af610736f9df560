package com.dorvarex.girgir.login

import android.app.Application
import auth.IdGenerator
import com.dorvarex.girgir.framework.auth.Auth
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.login.viewmodel.LoginViewModel
import com.hydra.Hydra
import com.yy.platform.loginlite.AuthConfig
import com.yy.platform.loginlite.AuthCore
import com.yy.platform.loginlite.LoginRequestType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/**
 * Phone + SMS code login through the login screen's view model, Auth and its proxies, the
 * sign-in SDK and the service binding; the saved account and the auto-login of it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SmsLoginTest {

    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppContextHolder.init(app)
        tv.athena.util.AppContextHolder.init(app)
        startProcess()
    }

    /** What a start does once privacy consent is given: the sign-in SDK over a fresh channel. */
    private fun startProcess() {
        AuthCore.reset()
        Auth.init("1", "zh", "girgir", "", AuthConfig(LoginRequestType.SERVICE, Hydra.newIRPCServiceInstance()), emptyMap())
        Auth.authState = Auth.AuthState.NOTLOGIN
    }

    private fun waitFor(done: () -> Boolean) {
        repeat(100) {
            if (done()) return
            Thread.sleep(10)
            ShadowLooper.idleMainLooper()
        }
    }

    private fun login(vm: LoginViewModel, phone: String, code: String): Boolean {
        vm.requestSmsCode(86, phone)
        waitFor { vm.smsCodeSent.value != null }
        return vm.loginBySms(86, phone, code)
    }

    @Test
    fun smsCodeLoginSavesTheAccountAndGoesOn() {
        System.setProperty("loginlite.registered", "13800138000")
        try {
            val vm = LoginViewModel()
            assertTrue(login(vm, "13800138000", AuthCore.smsCode()))
            waitFor { vm.jumpHome.value != null }
            assertEquals(true, vm.jumpHome.value)
            val saved = IdGenerator.loadAccount()
            assertNotEquals(0L, saved.userId)
            assertTrue(saved.autoLogin)
            assertEquals(saved.userId, IdGenerator.currentAccount().userId)
        } finally {
            System.clearProperty("loginlite.registered")
        }
    }

    @Test
    fun aNewNumberGoesToRegistration() {
        val vm = LoginViewModel()
        login(vm, "13600136000", AuthCore.smsCode())
        waitFor { vm.navigateToConfirmInfo.value != null }
        assertEquals(true, vm.navigateToConfirmInfo.value)
        assertNull(vm.jumpHome.value)
    }

    @Test
    fun aWrongNumberOrCodeIsRefused() {
        val vm = LoginViewModel()
        assertFalse(vm.loginBySms(86, "1380013", AuthCore.smsCode()))
        assertEquals(1, vm.errorState.value?.first)
        assertFalse(vm.loginBySms(86, "", AuthCore.smsCode()))
        assertFalse(vm.loginBySms(86, "13800138000", "12"))
        assertEquals(2, vm.errorState.value?.first)
        // A code of the right form that the service did not send: refused by the sign-in service.
        assertTrue(login(vm, "13800138000", "000000"))
        waitFor { vm.authFailResult.value != null }
        assertEquals(400005, vm.authFailResult.value?.resultCode)
        assertEquals(0L, IdGenerator.loadAccount().userId)
    }

    @Test
    fun autoLoginOfTheSavedAccount() {
        // Nothing saved: nothing starts.
        Auth.autoLogin()
        ShadowLooper.idleMainLooper()
        assertEquals(Auth.AuthState.NOTLOGIN, Auth.authState)

        val vm = LoginViewModel()
        login(vm, "13900139000", AuthCore.smsCode())
        waitFor { vm.navigateToConfirmInfo.value != null }
        val uid = IdGenerator.loadAccount().userId

        // The next start logs in by itself.
        startProcess()
        Auth.autoLogin()
        waitFor { Auth.authState == Auth.AuthState.SUCCESS }
        assertEquals(Auth.AuthState.SUCCESS, Auth.authState)
        assertEquals(uid, IdGenerator.currentAccount().userId)
    }

    @Test
    fun logoutForgetsTheSavedAccount() {
        val vm = LoginViewModel()
        login(vm, "13700137000", AuthCore.smsCode())
        waitFor { vm.navigateToConfirmInfo.value != null }
        Auth.logout()
        assertEquals(0L, IdGenerator.loadAccount().userId)
        startProcess()
        Auth.autoLogin()
        ShadowLooper.idleMainLooper()
        assertEquals(Auth.AuthState.NOTLOGIN, Auth.authState)
    }
}
