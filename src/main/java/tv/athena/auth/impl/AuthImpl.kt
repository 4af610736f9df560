/*
 * Drives the login lifecycle on top of AuthBase. When ServiceBindChecker is ready, login binds the
 * user to the auth service, and the bind callback then either hands the account to the listener's
 * interceptor or finishes through onLoginSuccess. The success, failure and cancel handlers each
 * clear pending handler messages, set LoginStatusHolder (failure only for a non-zero code) and
 * notify the single eventListener, while success and logout also rewrite the current and
 * last-login accounts in AuthManager. Auto login replays the last login account by uid; in service
 * mode it waits on SlyBus for a ServiceStateEvent that reports a connected service.
 */
package tv.athena.auth.impl

import com.yy.platform.loginlite.LoginRequestType
import tv.athena.annotation.MessageBinding
import tv.athena.auth.api.Account
import tv.athena.auth.api.AuthEvents
import tv.athena.auth.api.AuthFailResult
import tv.athena.auth.api.AuthManager
import tv.athena.auth.api.AuthState
import tv.athena.auth.api.IAuthListener
import tv.athena.auth.impl.service.AuthBindCallback
import tv.athena.auth.impl.service.AuthBindResult
import tv.athena.auth.impl.service.AuthBindService
import tv.athena.auth.impl.service.AuthConnectStatus
import tv.athena.auth.impl.service.AuthFailWrapper
import tv.athena.auth.impl.service.AuthServiceTokenType
import tv.athena.auth.impl.service.AuthTokenProvider
import tv.athena.auth.impl.service.AuthUnbindCallback
import tv.athena.auth.impl.service.ServiceStateEvent
import tv.athena.core.sly.SlyBus
import tv.athena.klog.api.Logger
import tv.athena.util.hiido.StatsReporter

internal object AuthImpl : AuthBase() {
    private val TAG = "AuthImpl"
    /**
     * Set true when a service bind succeeds and back to false when an unbind succeeds.
     */
    private var loginInterceptor = false

    override fun login(account: Account) {
        // When the bind service is not ready, no bind is attempted: the current account is marked
        // logged in and reported as a success at once.
        if (ServiceBindChecker.isReady()) {
            // Drops any messages still queued on the shared handler before a new attempt starts.
            handler.removeCallbacksAndMessages(null)
            Logger.info(TAG, "onBindService account: $account")
            saveAccount(account)
            StatsReporter.report(hiidoTag, "onBindService", "click", 1L)
            AuthBindService.bindService(
                    account.uid, AuthServiceTokenType.TYPE_NEW_UDB_TOKEN.value,
                    object : AuthTokenProvider {
                        // The service passes a uid that is ignored here; the answer is always an
                        // OTP for the fixed string given to getOTP.
                        override fun getToken(uid: Long): String {
                            return getOTP("signap")
                        }
                    },
                    bindCallback
            )
        } else {
            val accountBuilder = Account.AccountBuilder(currentAccount)
            accountBuilder.setLoggedIn(true)
            onLoginSuccess(accountBuilder.build())
        }
    }

    @MessageBinding
    fun serviceStateChange(event: ServiceStateEvent) {
        // Only a connected service triggers anything; autoLogin runs when nobody is logged in and
        // auto login is enabled, so a disconnect or an already logged-in user is a no-op.
        if (AuthBindService.getConnectStatus() === AuthConnectStatus.CONNECTED) {
            Logger.info(TAG, "Service connect status is CONNECTED")
            if (!AuthManager.isLogin) {
                if (isAutoLoginEnabled) {
                    Logger.info(TAG, "not login, trying to invoke autoLogin()")
                    autoLogin()
                } else {
                    Logger.info(TAG, "not set autoLogin")
                }
            }
        }
    }

    override fun onLoginFailed(result: AuthFailResult) {
        handler.removeCallbacksAndMessages(null)
        Logger.info(TAG, "onLoginFailed: $result")
        if (eventListener != null) {
            eventListener!!.onLoginFailed(result)
        }
        // A zero error code still reaches the listener but leaves the login status and stats
        // untouched.
        if (result.errorCode != 0) {
            LoginStatusHolder.updateLoginStatus(AuthState.FAIL)
            StatsReporter.report(hiidoTag, "onLoginFailed", 1L, result.errorCode.toString())
        }
    }

    override fun onLoginSuccess(account: Account) {
        handler.removeCallbacksAndMessages(null)
        Logger.info(TAG, "onLoginSuccess account: $account")
        // Status and both accounts are updated before the listener and LoginSuccessEvent run, so
        // those see the new account.
        LoginStatusHolder.updateLoginStatus(AuthState.SUCCESS)
        AuthManager.updateCurrentAccount(account)
        AuthManager.updateLastLoginAccount(account)
        if (eventListener != null) {
            eventListener!!.onLoginSuccess(account)
        }
        SlyBus.post(AuthEvents.LoginSuccessEvent(account.uid))
        // The same success stat is labelled autoLogin when the attempt came from auto login.
        StatsReporter.report(hiidoTag, if (isAutoLogin) "autoLogin" else "onLoginSuccess", "suc", 1L)
    }

    override fun onLoginCancel() {
        handler.removeCallbacksAndMessages(null)
        Logger.info(TAG, "onLoginCancel")
        LoginStatusHolder.updateLoginStatus(AuthState.NOTLOGIN)
        if (eventListener != null) {
            eventListener!!.onLoginCancel()
        }
    }

    /**
     * Returns a code instead of waiting for a connection: -10 while a login is in progress, 0 when
     * a login by uid starts, -8 when the last account has a uid but is not valid, -9 when it has
     * no uid. Connection status and request type are only logged, never checked.
     */
    override fun autoLoginNow(): Int {
        if (AuthManager.getLoginStatus() === AuthState.LOGINING) {
            Logger.info(TAG, "autoLoginNow() isLogining , skip autoLoginNow")
            return -10
        }
        StatsReporter.report(hiidoTag, "autoLogin", "click", 1L)
        Logger.info(
                TAG,
                "autoLoginNow() Service connect status is " + AuthBindService.getConnectStatus()
        )
        StatsReporter.report(hiidoTag, "autoLogin", "connect", 1L)
        val lastAccount = AuthManager.getLastLoginAccount()
        AuthManager.checkLoginStatus()
        // For example, uid 42 with isValid false returns -8, and uid 0 returns -9 whatever isValid
        // says, since the uid test fails first.
        return if (lastAccount.uid != 0L && lastAccount.isValid) {
            // Setting LOGINING before loginByUid makes any further call during this attempt return
            // -10.
            LoginStatusHolder.updateLoginStatus(AuthState.LOGINING)
            loginByUid(lastAccount.uid)
            0
        } else {
            if (lastAccount.uid != 0L) -8 else -9
        }
    }
    override fun autoLogin() {
            // Shared body for both request types: it first unregisters from SlyBus, undoing the
            // wait-for-connection registration below, then logs in only when the last account has
            // a non-zero uid and is valid; otherwise nothing happens and no code is returned.
            fun invokeAutoLogin() {
                SlyBus.unregister(this@AuthImpl)
                StatsReporter.report(hiidoTag, "autoLogin", "click", 1L)
                Logger.info(TAG, "autoLogin() Service connect status is " + AuthBindService.getConnectStatus()
                + ", requestType is " + loginRequestType)
                StatsReporter.report(hiidoTag, "autoLogin", "connect", 1L)
                val lastAccount = AuthManager.getLastLoginAccount()
                AuthManager.checkLoginStatus()
                if (lastAccount.uid != 0L && lastAccount.isValid) {
                    LoginStatusHolder.updateLoginStatus(AuthState.LOGINING)
                    loginByUid(lastAccount.uid)
                } else {
                    if (lastAccount.uid != 0L) {
                        // do nothing
                    } else {
                        // do nothing
                    }
                }
            }

        // A login already in progress wins; nothing is registered or started.
        if (AuthManager.getLoginStatus() === AuthState.LOGINING) {
            Logger.info(TAG, "autoLogin() auth is logging , skip autoLogin")
            return
        }
        when (loginRequestType) {
            LoginRequestType.SERVICE -> if (AuthBindService.getConnectStatus() === AuthConnectStatus.CONNECTED) {
                invokeAutoLogin()
            } else {
                // No connection yet, so register for ServiceStateEvent; serviceStateChange calls
                // autoLogin again once the service reports CONNECTED.
                AuthBindService.registerMessageHandlers()
                SlyBus.register(this)
                Logger.error(TAG, "autoLogin() Service connect status is " + AuthBindService.getConnectStatus() + ", do autoLogin error.")
            }
            // HTTP mode needs no service connection and logs in at once; any other request type is
            // ignored.
            LoginRequestType.HTTP -> invokeAutoLogin()
            else -> {
            }
        }
    }

    override fun setEventListener(listener: IAuthListener, needInterceptor: Boolean) {
        Logger.info(TAG, "setEventListener $listener")
        // A pending interceptor request is kept: needInterceptor is applied only when none is
        // pending, so a later false does not cancel an earlier true.
        if (!needLoginInterceptor) {
            setNeedInterceptor(needInterceptor)
        }
        setAuthListener(listener)
    }

    override fun removeEventListener(listener: IAuthListener) {
        Logger.info(TAG, "removeEventListener $listener")
        // Only the listener currently set is cleared; removing an older listener leaves a newer
        // one in place.
        if (eventListener == listener) {
            setAuthListener(null)
        }
    }

    override fun logout() {
        super.logout()
        Logger.info(TAG, "logout")
        AuthBindService.unbindService(unbindCallback)
        LoginStatusHolder.updateLoginStatus(AuthState.NOTLOGIN)
        // Recorded before the current account is reset below; otherwise the empty account would be
        // stored as the logout account.
        AuthManager.updateLastLogoutAccount(AuthManager.getCurrentAccount())

        // 关闭自动登录
        if (AuthManager.getLastLoginUid() == AuthManager.getLastLoginAccount().uid) {
            // Auto login is switched off only when the last login account's uid matches
            // getLastLoginUid; otherwise that account keeps its flag.
            AuthManager.updateLastLoginAccount(
                    Account.AccountBuilder(AuthManager.getLastLoginAccount())
                            .setAutoLogin(false)
                            .build()
            )
        }
        // The current account becomes an empty built account before LogoutEvent is posted, so
        // subscribers see no account.
        AuthManager.updateCurrentAccount(Account.AccountBuilder().build())
        SlyBus.post(AuthEvents.LogoutEvent())
    }

    private val bindCallback = object : AuthBindCallback {
        override fun onBindSuccess(response: AuthBindResult) {
            Logger.info(
                TAG,
                "bind service success." +
                    "autoLogin:$isAutoLogin, mNeedLoginInterceptor: $needLoginInterceptor"
            )
            loginInterceptor = true
            StatsReporter.report(hiidoTag, "onBindService", "suc", 1L)
            // The interceptor fires only when requested and only for a manual login or an already
            // logged-in account; for example, auto login with isLoggedInAccount false goes
            // straight to onLoginSuccess. Either way the request is consumed, and the interceptor
            // path sets no status here.
            if ((!isAutoLogin || isLoggedInAccount) && needLoginInterceptor) {
                needLoginInterceptor = false
                if (eventListener != null) {
                    eventListener!!.onLoginInterceptor(currentAccount)
                }
            } else {
                // 不需要拦截
                needLoginInterceptor = false
                // 成功后利用account信息构建一个结果
                val account = Account.AccountBuilder(currentAccount)
                account.setLoggedIn(true)
                onLoginSuccess(account.build())
            }
        }

        override fun onBindFail(errorCode: AuthFailWrapper, e: Exception?) {
            Logger.info(TAG, "bind service failed,code:${errorCode.code},sdk:${errorCode.sdkCode},srv:${errorCode.srvCode},des:${errorCode.description}")
            needLoginInterceptor = false
            StatsReporter.report(hiidoTag, "onBindService", 1L, errorCode.code.toString())
            // The fixed code is non-zero, so onLoginFailed also sets FAIL and reports the failure.
            onLoginFailed(
                AuthFailResult(
                    AuthFailResult.FailType.AUTH_ARCH,
                    900006,
                    "bind user failed: $errorCode",
                    ""
                )
            )
        }

        override fun onKickOut(userId: Long, resultCode: Int, description: String) {
            needLoginInterceptor = false
            Logger.info(
                TAG,
                "onkickout userid: $userId, resultCode: $resultCode, description: $description"
            )
            // With logout enabled, LogoutEvent is posted before KickOutEvent; KickOutEvent is
            // posted either way.
            if (shouldLogoutOnKickOut) {
                logout()
            }
            SlyBus.post(AuthEvents.KickOutEvent(userId, resultCode, description))
        }
    }

    private val unbindCallback = object : AuthUnbindCallback {
        override fun onBindSuccess(context: String, resultCode: Int, descption: String) {
            loginInterceptor = false
            Logger.info(TAG, "unbind service success.")
        }

        // logout sets the status and accounts regardless of this result, so a failed unbind only
        // logs.
        override fun onBindFail(errorCode: AuthFailWrapper, e: Exception?) {
            Logger.info(TAG, "unbind service failed. code: " + errorCode.code)
        }
    }
}
