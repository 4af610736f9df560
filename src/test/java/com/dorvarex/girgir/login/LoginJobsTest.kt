/*
 * Covers password login, WeChat third-party login and cancelling the unbind page through
 * LoginViewModel, Auth and ThirdPartyImpl. Before each test, setUp clears AuthCore, re-initialises
 * Auth with a SERVICE-type AuthConfig and a new Hydra RPC instance, and marks the state NOTLOGIN,
 * so each test begins signed out. Results are read from the view model's LiveData fields and from
 * IdGenerator.loadAccount(), where user id 0 means no saved account.
 */
package com.dorvarex.girgir.login

import android.app.Application
import auth.IdGenerator
import com.dorvarex.girgir.ServerData
import com.dorvarex.girgir.framework.auth.Auth
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.login.viewmodel.LoginViewModel
import com.dorvarex.girgir.waitFor
import com.hydra.Hydra
import com.yy.platform.loginlite.AuthConfig
import com.yy.platform.loginlite.AuthCore
import com.yy.platform.loginlite.LoginRequestType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import tv.athena.platform.components.AeFragmentActivity
import tv.athena.thirdparty.api.IThirdPartyListener
import tv.athena.thirdparty.api.ThirdPartyFailResult
import tv.athena.thirdparty.api.ThirdPartyProduct
import tv.athena.thirdparty.api.ThirdPartyUserInfo
import tv.athena.thirdparty.impl.ThirdPartyImpl
import tv.athena.thirdparty.impl.unbind.UnbindAuthActivity

/**
 * The other ways in (password, third party) through the login screen's view model, Auth, its
 * proxies and the sign-in stand-ins.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LoginJobsTest {

    /**
     * A getter, so each use reads the application Robolectric set up for the current test.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()
    @get:Rule
    val server = ServerData()

    @Before
    fun setUp() {
        AppContextHolder.init(app)
        tv.athena.util.AppContextHolder.init(app)
        // Clears AuthCore before Auth.init sets it up again for this test.
        AuthCore.reset()
        Auth.init("1", "zh", "girgir", "", AuthConfig(LoginRequestType.SERVICE, Hydra.newIRPCServiceInstance()), emptyMap())
        Auth.authState = Auth.AuthState.NOTLOGIN
    }

    @Test
    fun passwordLoginSignsInAndAWrongPasswordIsRefused() {
        val vm = LoginViewModel()
        // A three-character password is refused before any request: the call returns false, and
        // errorState carries 4 as its first value.
        assertFalse(vm.loginByPassword("13800138000", "123"))
        assertEquals(4, vm.errorState.value?.first)

        assertTrue(vm.loginByPassword("13800138000", "secret123"))
        // Either outcome counts as signed in: a new user goes to confirm-info, and a known one
        // jumps home.
        waitFor { vm.navigateToConfirmInfo.value != null || vm.jumpHome.value != null }
        assertNotEquals(0L, IdGenerator.loadAccount().userId)

        Auth.logout()
        val again = LoginViewModel()
        // After logout, a wrong password is still sent (the call returns true). It fails through
        // authFailResult and leaves no saved account.
        assertTrue(again.loginByPassword("13800138000", "wrong-pass"))
        waitFor { again.authFailResult.value != null }
        assertNotNull(again.authFailResult.value)
        assertEquals(0L, IdGenerator.loadAccount().userId)
    }

    @Test
    fun weChatLoginOfANewUserGoesToRegistrationAndIsKnownNextTime() {
        val activity = Robolectric.buildActivity(AeFragmentActivity::class.java).setup().get()
        val vm = LoginViewModel()
        // The first WeChat login lands on registration and saves a non-zero uid.
        vm.loginThirdParty(activity, ThirdPartyProduct.WECHAT)
        waitFor { vm.navigateToConfirmInfo.value != null }
        assertEquals(true, vm.navigateToConfirmInfo.value)
        val uid = IdGenerator.loadAccount().userId
        assertNotEquals(0L, uid)

        Auth.logout()
        val second = LoginViewModel()
        second.loginThirdParty(activity, ThirdPartyProduct.WECHAT)
        // The second WeChat login must go straight home and reuse the same uid.
        waitFor { second.jumpHome.value != null }
        assertEquals(true, second.jumpHome.value)
        assertEquals(uid, IdGenerator.loadAccount().userId)
    }

    @Test
    fun backOnTheUnbindPageReportsCancel() {
        val cancelled = mutableListOf<ThirdPartyProduct>()
        // Collects every product reported as cancelled; the other two callbacks are ignored.
        ThirdPartyImpl.setEventListener(object : IThirdPartyListener {
            override fun onCancel(product: ThirdPartyProduct) { cancelled += product }
            override fun onTPLFailed(product: ThirdPartyProduct, result: ThirdPartyFailResult, throwable: Throwable) {}
            override fun onTPLSuccess(product: ThirdPartyProduct, userInfo: ThirdPartyUserInfo) {}
        })
        val activity = Robolectric.buildActivity(AeFragmentActivity::class.java).setup().get()
        // Starts the unbind flow so the page has a request to cancel. UnbindAuthActivity is then
        // built separately, because Robolectric does not launch the started intent by itself.
        ThirdPartyImpl.unBindThirdToken(activity, "open", "1", "sys", "app", "given", ThirdPartyProduct.WECHAT, "info")

        Robolectric.buildActivity(UnbindAuthActivity::class.java).setup().get().onBackPressed()
        // The listener is removed before the assert, so it is gone whether or not the assert
        // holds.
        ThirdPartyImpl.removeEventListener()
        assertEquals(listOf(ThirdPartyProduct.WECHAT), cancelled)
    }
}
