package com.dorvarex.girgir.login

import org.robolectric.RobolectricTestRunner
import com.dorvarex.girgir.framework.auth.AuthFailResult
import com.dorvarex.girgir.framework.auth.service.ServiceBinder
import com.hydra.Hydra
import com.yy.platform.loginlite.AuthConfig
import com.yy.platform.loginlite.AuthCore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** Rules the login flow rests on: how a sign-in failure is numbered, and the service binding. */
@RunWith(RobolectricTestRunner::class)
class LoginRulesTest {

    /** The login screen picks its message by these numbers (400002, 400005, 1200001 …). */
    @Test
    fun failureCodesCombineKindAndCode() {
        assertEquals(400005, AuthFailResult(AuthFailResult.FailType.AUTH_SERVER, 5, "", "").resultCode)
        assertEquals(400002, AuthFailResult(AuthFailResult.FailType.AUTH_SERVER, 2, "", "").resultCode)
        // Negative SDK codes land above 10000 within their kind.
        assertEquals(310014, AuthFailResult(AuthFailResult.FailType.AUTH_SDK, -14, "", "").resultCode)
        assertEquals(AuthFailResult.FailType.AUTH_SERVER, AuthFailResult.fromCode(4))
    }

    /** Auto-login waits for a connected channel; binding a user moves it to BINDED. */
    @Test
    fun bindingAUserOnTheConnectedChannel() {
        AuthCore.reset()
        AuthCore.init(RuntimeEnvironment.getApplication(), "1", "zh", "test", "", AuthConfig(), null, emptyMap())
        ServiceBinder.initService(1L, Hydra.newIRPCServiceInstance())
        assertEquals(ServiceBinder.ConnectStatus.CONNECTED, ServiceBinder.getConnectStatus())
        var bound: ServiceBinder.BindSuccessResult? = null
        ServiceBinder.bindService(42L, object : ServiceBinder.AuthBindCallback {
            override fun onBindSuccess(result: ServiceBinder.BindSuccessResult) {
                bound = result
            }

            override fun onBindFail(failResult: ServiceBinder.AuthServiceFailResult, error: Exception?) {}

            override fun onKickOut(uid: Long, event: Int, msg: String) {}
        })
        repeat(50) {
            if (bound == null) {
                Thread.sleep(10)
                ShadowLooper.idleMainLooper()
            }
        }
        assertNotNull(bound)
        assertEquals(ServiceBinder.ConnectStatus.BINDED, ServiceBinder.getConnectStatus())
    }
}
