/*
 * Base class for the login flows. login() checks that AuthCore exists, calls the subclass's
 * startLogin and, if that returns true, arms a 30-second timeout that reports failure 900003. An
 * attempt ends through notifyLoginFailed, notifyLoginCancel or bindToService, and each of them
 * cancels the timeout first. bindToService binds the account's userId to the business service. On
 * success it either gives the account to the listener's interceptor or stamps auto-login and the
 * login way and finishes in handleLoginSuccess, which persists the account and posts
 * LoginSuccessEvent. The static logout clears that session state again.
 */
package auth.login

import auth.Account
import auth.IdGenerator
import android.os.Handler
import android.os.Looper
import app.log.LogUtil
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.auth.Auth
import com.dorvarex.girgir.framework.auth.AuthFailResult
import com.dorvarex.girgir.framework.auth.IAuthListener
import com.dorvarex.girgir.framework.auth.service.ServiceBinder
import com.yy.platform.loginlite.AuthCore
import event.KickOutEvent
import event.LoginSuccessEvent
import event.LogoutEvent
import kotlin.jvm.JvmStatic
import tv.athena.core.sly.Sly
import tv.athena.thirdparty.api.ChannelServiceImpl

/**
 * needInterceptor decides whether a bind success calls onLoginInterceptor instead of completing
 * the login.
 */
abstract class LoginProxy(var listener: IAuthListener?, val needInterceptor: Boolean = false) {

    /**
     * 30 × 1000 = 30000 ms.
     */
    protected val timeoutMillis = 30L * 1000
    /**
     * Each proxy has its own main-looper handler, so the timeout runs on the main thread and
     * removeCallbacksAndMessages(null) clears only this instance's posts.
     */
    protected val handler = Handler(Looper.getMainLooper())

    abstract fun startLogin(): Boolean
    abstract fun getLoginWay(): Int
    abstract val logTag: String

    fun notifyLoginFailed(result: AuthFailResult) {
        stopLoginTimeout()
        logInfo("onLoginFailed: $result")
        listener?.onLoginFailed(result)
    }

    fun startLoginTimeout() {
        LogUtil.errorMessage("Auth-$logTag", "startLoginTimeout $this")
        // Clears any earlier timeout, so repeated calls leave exactly one pending.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({
            notifyLoginFailed(
                AuthFailResult(
                    AuthFailResult.FailType.AUTH_ARCH,
                    900003,
                    "udb timeout",
                    ""
                )
            )
        }, timeoutMillis)
    }

    fun notifyLoginCancel() {
        stopLoginTimeout()
        logInfo("onLoginCancel")
        listener?.onLoginCancel()
    }

    fun login() {
        if (AuthCore.getInstance() == null) {
            LogUtil.errorMessage("Auth-$logTag", "Auth is uninitialized!!")
            return
        }
        // Subclasses that return false, such as flows waiting on an external login screen, get no
        // timeout at this point.
        if (startLogin()) {
            startLoginTimeout()
        }
    }

    fun bindToService(account: Account, autoLogin: Boolean) {
        // The timeout is stopped before the login-way check, so a rejected way ends silently, with
        // no timeout and no listener callback.
        stopLoginTimeout()
        logInfo(
            "bind2Service $autoLogin, loginWay:${getLoginWay()} currentLoginWay:${Auth.loginType} account:$account"
        )

        if (!checkLoginWay()) {
            return
        }

        ServiceBinder.bindService(
            account.userId,
            object : ServiceBinder.AuthBindCallback {
                override fun onBindFail(
                    errorCode: ServiceBinder.AuthServiceFailResult,
                    e: Exception?
                ) {
                    logInfo("bind service failed," + "code:${errorCode.getCodeValue()},sdk:${errorCode.getValue()},srv:${errorCode.getValueCopy()},des:${errorCode.getDesc()}")
                    // Every bind failure is reported with the fixed code 900006, with the
                    // errorCode text in the description.
                    notifyLoginFailed(
                        AuthFailResult(
                            AuthFailResult.FailType.AUTH_ARCH,
                            900006,
                            "bind user failed: $errorCode",
                            ""
                        )
                    )
                }

                override fun onBindSuccess(response: ServiceBinder.BindSuccessResult) {
                    logInfo("bind service success.autoLogin:$autoLogin, mNeedLoginInterceptor: $needInterceptor,account:${account}")
                    if (needInterceptor) {
                        listener?.onLoginInterceptor(account)
                    } else {
                        // The autoLogin parameter is only logged; the built account gets autoLogin
                        // true in either case.
                        Account.Builder(account).run {
                            this.autoLogin = true
                            // 登录链路结束后，需要更新登录的plat信息
                            loginWay = getLoginWay()
                            handleLoginSuccess(build())
                        }
                    }
                }

                // logout() clears the session before KickOutEvent is posted, so subscribers
                // observe the logged-out state.
                override fun onKickOut(userId: Long, resultCode: Int, description: String) {
                    logInfo("onkickout userid: $userId, resultCode: $resultCode, description: $description")
                    logout()
                    Sly.post(KickOutEvent(userId, resultCode, description))
                }
            })
    }

    fun stopLoginTimeout() {
        LogUtil.info("Auth-$logTag", "stopLoginTimeout $this")
        handler.removeCallbacksAndMessages(null)
    }

    fun handleLoginSuccess(account: Account) {
        stopLoginTimeout()
        // Persists first and then updates the in-memory account, before the listener and event
        // subscribers read it.
        IdGenerator.saveAccount(account)
        IdGenerator.updateAccount(account)

        listener?.onLoginSuccess(account)
        Sly.post(LoginSuccessEvent(account.userId, account.uno))
    }

    fun logInfo(text: String) {
        LogUtil.info("Auth-$logTag", text)
    }

    // Login-way check only applies when it is enabled in the app config
    fun checkLoginWay(): Boolean {
        // True when the config check is disabled; otherwise the stored login type must equal this
        // proxy's login way.
        return !AppConfigV2.getBoolean(AppConfigKey.USE_LOGIN_WAY_CHECK) || Auth.loginType == getLoginWay()
    }

    fun logError(text: String) {
        LogUtil.errorMessage("Auth-$logTag", text)
    }

    companion object {

        @JvmStatic
        fun logout() {
            // Channel logout failures are caught and logged so that unbinding and account clearing
            // still run.
            try {
                ChannelServiceImpl.logout(IdGenerator.account().thirdPartyProduct)
            } catch (e: Exception) {
                LogUtil.errorMessage("LoginProxy", "logout fail ${e.message}")
            }
            ServiceBinder.unbindService(object : ServiceBinder.AuthUnbindCallback {
                override fun onSuccess(desc: String) {
                    LogUtil.info("LoginProxy", "unbind service success.")
                }
            })
            // The last account is saved before anything is cleared, so lastLoginUid below refers
            // to the account being logged out.
            IdGenerator.saveLastAccount(IdGenerator.account())
            if (IdGenerator.lastLoginUid() == IdGenerator.currentAccount().userId) {
                IdGenerator.updateAccount(Account.Builder(IdGenerator.currentAccount()).withAutoLogin(false).build())
            }
            // Both the persisted and the in-memory account end as an empty Account before
            // LogoutEvent is posted.
            IdGenerator.saveAccount(Account.Builder().build())
            IdGenerator.updateAccount(Account.Builder().build())
            Sly.post(LogoutEvent())
        }

        // International dialing prefix, then country code, then the number
        @JvmStatic
        fun formatPhoneNumber(countryCode: Int, phoneNum: String): String {
            // Example: countryCode 86 and "123456" give "0086123456".
            return "00$countryCode$phoneNum"
        }
    }
}
