/*
 * Coordinates sign-in for the app through one shared object. `init` binds the service and starts
 * the login SDK, which sends its logs to `logUdb` and its metrics to `HiidoSDK`; it also starts
 * `IdGenerator` and applies the third-party config. Each login entry point builds a proxy with the
 * private `callback`, and most store that proxy's login way in `loginType` before calling
 * `login()`. The callback updates `authState` and forwards events to the one registered listener.
 * `authState` lets the auto-login calls skip while a login is in progress, and the risk, pcid and
 * token getters return null or an empty string when `AuthCore` has no instance.
 */
package com.dorvarex.girgir.framework.auth

import axis.ServiceHub
import app.log.LogFacade
import auth.Account
import auth.IdGenerator
import auth.LoginTempInfo
import auth.login.CreditLoginProxy
import auth.login.LoginProxy
import auth.login.PasswordLoginProxy
import auth.login.SmsCodeProxy
import auth.login.SmsLoginProxy
import auth.login.ThirdLoginProxy
import auth.login.UdbThirdLoginProxy
import auth.login.UpdateUserProxy
import stats.Stats
import com.dorvarex.girgir.framework.auth.service.ServiceBinder
import com.platform.riskcontrol.sdk.core.IRisk
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.api.StatisContent
import com.yy.platform.loginlite.AuthConfig
import com.yy.platform.loginlite.AuthCore
import com.yy.platform.loginlite.ILoginliteListener
import tv.athena.core.sly.Sly
import tv.athena.platform.components.AeFragmentActivity
import tv.athena.thirdparty.api.IThirdPartyService
import tv.athena.thirdparty.api.ThirdPartyProduct
import tv.athena.util.AppContextHolder
import java.nio.charset.Charset
import java.util.Objects

/**
 * @title Auth
 *
 * @description 处理登录注册业务
 */
object Auth {

    /**
     * Written only by `prepareLoginInfo`; nothing else in this object reads it.
     */
    var loginInfo: LoginTempInfo? = null
        private set
    /**
     * Stored together with the listener in `setEventListener` and passed to the third-party, SMS,
     * channel, password and profile proxies.
     */
    private var needInterceptor = false
    /**
     * Only one listener is held, so a later `setEventListener` replaces the earlier one.
     */
    private var listener: IAuthListener? = null

    /**
     * Login way of the most recent proxy that recorded one; `logout` resets it to 0.
     */
    var loginType = 0

    /**
     * Set to `LOGINING` by `autoLoginNow`, `loginThirdParty` and `loginWithSms`, and to `SUCCESS`,
     * `FAIL` or `NOTLOGIN` by the callback or `logout`; `autoLogin` and `autoLoginNow` read it to
     * skip overlapping runs.
     */
    var authState = AuthState.NOTLOGIN

    fun prepareLoginInfo(loginFrom: ThirdPartyProduct, phoneNum: String, openid: String) {
        loginInfo = LoginTempInfo(loginFrom, phoneNum, openid)
    }

    /**
     * Both the old and new listener are logged, so replacements can be followed in the log.
     */
    @JvmStatic
    fun setEventListener(listener: IAuthListener, needInterceptor: Boolean) {
        LogFacade.info("Auth", "curListener:${this.listener} setEventListener:$listener needInterceptor:$needInterceptor")
        this.needInterceptor = needInterceptor
        this.listener = listener
    }

    /**
     * Call this before any login or token call. `requireNonNull` throws with its message when
     * `rpcService` is null, and `toLong` throws if `appId` is not numeric. The service binder is
     * set up before `AuthCore.init`, and `getInstance` is used only after `init` has run.
     */
    fun init(appId: String, langCode: String, antiBizName: String, hdid: String, config: AuthConfig, ext: Map<String, String>) {
        Objects.requireNonNull(config.rpcService, "RequestType is Service rpcService not null")
        ServiceBinder.initService(appId.toLong(), config.rpcService!!)
        // The lambda sends the SDK's own log lines through `logUdb`.
        AuthCore.init(AppContextHolder.appContext, appId, langCode, antiBizName, hdid, config, { moduleName: String?, content: String? -> logUdb(moduleName, content) }, ext)
        // Each metric call is logged and then passed unchanged to `HiidoSDK`.
        AuthCore.getInstance().setHiidoMetricsApi(object : ILoginliteListener.ILoginliteHiidoMetricsStatisApi {
            override fun reportCount(scode: Int, uri: String, countName: String, count: Long) {
                LogFacade.info("Auth", "reportCounts uri:$uri countName:$countName count:$count")
                HiidoSDK.instance().reportCount(scode, uri, countName, count)
            }

            override fun reportReturnCode(scode: Int, uri: String, timeConsumption: Long, code: String) {
                LogFacade.info("Auth", "reportReturnCodes uri:$uri timeConsumption:$timeConsumption code:$code")
                HiidoSDK.instance().reportReturnCode(scode, uri, timeConsumption, code)
            }

            // Copies the int fields, then the long fields, then the string fields into a single
            // `StatisContent` before reporting it under `act`.
            override fun reportStatisticContentTemporary(act: String, intFields: Map<String, Int>, longFields: Map<String, Long>, stringFields: Map<String, String>) {
                val content = StatisContent()
                for ((key, value) in intFields) {
                    content.put(key, value)
                }
                for ((key, value) in longFields) {
                    content.put(key, value)
                }
                for ((key, value) in stringFields) {
                    content.put(key, value)
                }
                LogFacade.info("Auth", "reportStatisticContentTemporarys $content")
                HiidoSDK.instance().reportStatisticContent(act, content)
            }

            override fun reportCount(scode: Int, uri: String, countName: String, count: Long, times: Int) {
                LogFacade.info("Auth", "reportCounts $uri countName:$countName count:$count times:$times")
                HiidoSDK.instance().reportCount(scode, uri, countName, count, times)
            }
        })
        IdGenerator.initialize()
        // The safe calls skip the config step when no `IThirdPartyService` is registered.
        ServiceHub.AxisServices.getService(IThirdPartyService::class.java)?.config()?.apply()
    }

    /**
     * Runs the login at once only when the binder is connected. Otherwise it registers this object
     * with `Sly`, and `doAutoLogin` unregisters it when it runs. This method never sets `LOGINING`
     * itself.
     */
    @JvmStatic
    fun autoLogin() {
        if (authState == AuthState.LOGINING) {
            LogFacade.info("Auth", "autoLogin() auth is logging , skip autoLogin")
            return
        }
        if (ServiceBinder.getConnectStatus() == ServiceBinder.ConnectStatus.CONNECTED) {
            doAutoLogin()
        } else {
            Sly.subscribe(this)
            LogFacade.errorMessage("Auth", "autoLogin() Service connect status is ${ServiceBinder.getConnectStatus()}, do autoLogin error.")
        }
    }

    /**
     * Loads the saved account and clears the cache. It starts a credit login only when the user id
     * is non-zero and the account allows auto-login; otherwise no callback fires and `authState`
     * stays as it was.
     */
    fun doAutoLogin() {
        Sly.unsubscribe(this)
        Stats.event(50227, "autoLogin", "click", 1L)
        LogFacade.info("Auth", "autoLogin() Service connect status is ${ServiceBinder.getConnectStatus()}")
        Stats.event(50227, "autoLogin", "connect", 1L)
        val loadAccount = IdGenerator.loadAccount()
        IdGenerator.clearCache()
        if (loadAccount.userId != 0L && loadAccount.autoLogin) {
            val autoLoginProxy = CreditLoginProxy(loadAccount.userId, callback)
            loginType = autoLoginProxy.getLoginWay()
            autoLoginProxy.login()
        }
    }

    /**
     * Returns -10 when a login is already running, and 0 in every other case, whether or not a
     * login started. It does not check the service connection. Setting `LOGINING` before `login()`
     * makes a second call return -10.
     */
    @JvmStatic
    fun autoLoginNow(): Int? {
        if (authState == AuthState.LOGINING) {
            LogFacade.info("Auth", "autoLoginNow() isLogining , skip autoLoginNow")
            return -10
        }
        Stats.event(50227, "autoLogin", "click", 1L)
        LogFacade.info("Auth", "autoLoginNow() Service connect status is ${ServiceBinder.getConnectStatus()}")
        Stats.event(50227, "autoLogin", "connect", 1L)
        val loadAccount = IdGenerator.loadAccount()
        IdGenerator.clearCache()
        if (loadAccount.userId != 0L && loadAccount.autoLogin) {
            authState = AuthState.LOGINING
            val autoLoginProxy = CreditLoginProxy(loadAccount.userId, callback)
            loginType = autoLoginProxy.getLoginWay()
            autoLoginProxy.login()
            return 0
        }
        return 0
    }

    // The names the start (launch task, MainActivity) calls.
    @JvmStatic
    fun autoLogin2() = autoLogin()

    @JvmStatic
    fun autoLoginNow2(): Int? = autoLoginNow()

    /**
     * Neither `loginType` nor `authState` changes here; only the callback's result updates the
     * state.
     */
    @JvmStatic
    fun loginWithProfile(userId: Long, psToken: Long, nickName: String, headerUrl: String, openNewAccount: Boolean) {
        val updateUserProxy = UpdateUserProxy(userId, psToken, nickName, headerUrl, openNewAccount, callback, needInterceptor)
        updateUserProxy.login()
    }

    /**
     * Same as `loginThirdParty` with an empty `extInfo`.
     */
    @JvmStatic
    fun loginThirdPartyDefault(activity: AeFragmentActivity, product: ThirdPartyProduct) {
        loginThirdParty(activity, product, "")
    }

    /**
     * The state is set to `LOGINING` before the proxy is built, so overlapping auto-login calls
     * skip from this point on.
     */
    @JvmStatic
    fun loginThirdParty(activity: AeFragmentActivity, product: ThirdPartyProduct, extInfo: String) {
        authState = AuthState.LOGINING
        val proxy = ThirdLoginProxy(activity, product, extInfo, callback, needInterceptor)
        loginType = proxy.getLoginWay()
        proxy.login()
    }

    @JvmStatic
    fun loginWithSms(areaCode: Int, phoneNum: String, smsCode: String, dynCode: String) {
        authState = AuthState.LOGINING
        val proxy = SmsLoginProxy(areaCode, phoneNum, smsCode, dynCode, callback, needInterceptor)
        loginType = proxy.getLoginWay()
        proxy.login()
    }

    /**
     * The third proxy argument is always an empty string, and `authState` is left unchanged until
     * the callback fires.
     */
    @JvmStatic
    fun loginWithChannel(channel: String, token: String, loginThirdPartyType: Int, openid: String, authUrl: String, extInfo: String) {
        val proxy = UdbThirdLoginProxy(channel, token, "", loginThirdPartyType, openid, authUrl, extInfo, callback, needInterceptor)
        loginType = proxy.getLoginWay()
        proxy.login()
    }

    @JvmStatic
    fun loginWithPassword(account: String, password: String, extInfo: Map<String, String>? = null) {
        val loginByPassword = PasswordLoginProxy(account, password, extInfo, callback, needInterceptor)
        loginType = loginByPassword.getLoginWay()
        loginByPassword.login()
    }

    /**
     * This proxy is the only one here built without `needInterceptor`.
     */
    @JvmStatic
    fun loginWithPhoneCode(areaCode: Int, phoneNum: String, dynCode: String) {
        val proxy = SmsCodeProxy(areaCode, phoneNum, dynCode, callback)
        loginType = proxy.getLoginWay()
        proxy.login()
    }


    /**
     * 退出，清除登录态
     */
    @JvmStatic
    fun logout() {
        // LoginProxy.logout runs before the state returns to NOTLOGIN.
        loginType = 0
        LoginProxy.logout()
        authState = AuthState.NOTLOGIN
    }

    /**
     * One instance serves every proxy. Success, failure and cancel update `authState` before
     * forwarding, while the other events only forward. Any event is dropped when no listener is
     * set.
     */
    private val callback: IAuthListener = object : IAuthListener {
        override fun onLoginSuccess(info: Account) {
            authState = AuthState.SUCCESS
            listener?.onLoginSuccess(info)
        }

        override fun onLoginFailed(result: AuthFailResult) {
            authState = AuthState.FAIL
            listener?.onLoginFailed(result)
        }

        override fun onLoginCancel() {
            authState = AuthState.NOTLOGIN
            listener?.onLoginCancel()
        }

        override fun onRequestVerificationCodeRes(result: AuthFailResult) {
            listener?.let {
                it.onRequestVerificationCodeRes(result)
            }
        }

        override fun onLoginInterceptor(account: Account) {
            listener?.onLoginInterceptor(account)
        }

        override fun onUdbCreditLoginSuccess() {
            listener?.onUdbCreditLoginSuccess()
        }
    }

    /**
     * Forwards to the SDK's risk module only when `AuthCore` has an instance; otherwise it only
     * logs an error.
     */
    @JvmStatic
    fun syncPcid(bizName: String) {
        LogFacade.info("Auth", "syncPcid")
        if (AuthCore.getInstance() != null) {
            AuthCore.getInstance().risk!!.syncPcid(bizName)
        } else {
            LogFacade.errorMessage("Auth", "syncPcid() error: uninitialized!!")
        }
    }

    /**
     * Null, with an error log, when `AuthCore` has no instance.
     */
    @JvmStatic
    val risk: IRisk?
        get() = if (AuthCore.getInstance() != null) {
            AuthCore.getInstance()?.risk
        } else {
            LogFacade.errorMessage("Auth", "getRisk() error: uninitialized!!")
            null
        }

    /**
     * Gives an empty string both when `AuthCore` has no instance and when the risk module has no
     * pcid.
     */
    @JvmStatic
    val pcid: String
        get() {
            LogFacade.info("Auth", "getPcid")
            if (AuthCore.getInstance() != null) {
                return AuthCore.getInstance().risk!!.pcid ?: ""
            } else {
                LogFacade.errorMessage("Auth", "getPcid() error: uninitialized!!")
            }
            return ""
        }

    // The names other modules call for the pcid and the cross-business ticket.
    @get:JvmName("pcid2Value")
    val pcid2: String
        get() = pcid

    /**
     * Returns the same value as `pcid`.
     */
    @JvmStatic
    fun getPcid2(): String = pcid

    /**
     * Alias of `getAcrossBusinessOtpToken` for the given target app.
     */
    @JvmStatic
    fun getTicket(targetAppId: String): String = getAcrossBusinessOtpToken(targetAppId)

    /**
     * Clears the listener only when it equals the one currently held, so removing an old listener
     * leaves a newer one in place.
     */
    @JvmStatic
    fun removeEventListener(listener: IAuthListener) {
        LogFacade.info("Auth", "curListener:" + this.listener + " removeEventListener: " + listener)
        if (this.listener == listener) {
            this.listener = null
        }
    }

    /**
     * @param targetAppId 跨业务可访问的appId
     */
    @JvmStatic
    fun getAcrossBusinessOtpToken(targetAppId: String = ""): String {
        // Stays empty when `AuthCore` has no instance or returns no bytes; otherwise the returned
        // bytes are decoded as UTF-8.
        var otpToken = ""
        AuthCore.getInstance()?.let {
            val otpTokenByte = it.getAcrossBusinessAcessOtpToken(targetAppId)
            otpTokenByte?.let {
                otpToken = String(it, Charset.forName("utf-8"))
            }
        }
        return otpToken
    }

    /**
     * Session key of the sign-in SDK for its web endpoints (one-key phone binding): the
     * cross-business OTP token of the signed-in user.
     */
    @JvmStatic
    fun getSessionKey(): String = getAcrossBusinessOtpToken()

    /**
     * A null module name falls back to the "UdbLog" tag, and null content falls back to a fixed
     * message.
     */
    @JvmStatic
    fun logUdb(moduleName: String?, content: String?) {
        LogFacade.info(moduleName ?: "UdbLog", content ?: "UdbLog msg empty.")
    }

    /**
     * Each state carries a numeric `state` value, which this file never reads.
     */
    enum class AuthState(val state: Int) {
        NOTLOGIN(0),
        LOGINING(1),
        SUCCESS(2),
        FAIL(3)
    }
}
