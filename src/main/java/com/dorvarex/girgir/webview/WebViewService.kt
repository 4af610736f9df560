/*
 * Supplies the app's web pages: web fragments and dialogs, a JS-capable web activity, and the
 * login cookies those pages send. Each fragment or dialog factory picks the X5 or system variant
 * from X5Config's readiness at call time. Cookie writes go one way: a name-to-value map is turned
 * into JSON by mapToJson and handed to SyncCookies. SyncCookies parses the JSON back, clears the
 * system and X5 cookie stores, and rewrites the entries. snyWebCookie fills the map from a server
 * reply, while the logout and kick-out handlers, reached through the Sly registration in init,
 * blank the same five names.
 */
package com.dorvarex.girgir.webview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import auth.UserSession
import axis.ServiceHub
import app.env.EnvManager
import event.KickOutEvent
import event.LogoutEvent
import log.LogUtil
import app.url.UrlConfig
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.auth.Auth
import com.dorvarex.girgir.framework.hugo.DebugLog
import com.dorvarex.girgir.framework.setting.Env
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.framework.util.StringUtils
import com.dorvarex.girgir.framework.util.TimeLogUtil
import com.dorvarex.girgir.framework.util.UrlUtil
import com.dorvarex.girgir.framework.util.timerFlow
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.jsmodule.ActivityJsModule
import com.dorvarex.girgir.jsmodule.DataModule
import com.dorvarex.girgir.jsmodule.DeviceJsModule
import com.dorvarex.girgir.jsmodule.UiModule
import com.dorvarex.girgir.webview.api.IDialogFragment
import com.dorvarex.girgir.webview.api.IJsApiModule
import com.dorvarex.girgir.webview.api.IWebViewFragment
import com.dorvarex.girgir.webview.api.IWebViewService
import com.dorvarex.girgir.webview.fragment.DelayShowWebDialogParam
import com.dorvarex.girgir.webview.fragment.WebViewDialog
import com.dorvarex.girgir.webview.fragment.WebViewDialogFragment
import com.dorvarex.girgir.webview.fragment.WebViewFragment
import com.dorvarex.girgir.webview.fragment.WebViewX5DialogFragment
import com.dorvarex.girgir.webview.fragment.WebViewX5Fragment
import com.dorvarex.girgir.webview.jsapi.JsApiModuleRegistry
import com.dorvarex.girgir.webview.x5.X5Config
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.WebView
import kotlin.time.DurationUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import net.rentalor.basedialogfragment.showDialogFragment
import org.json.JSONObject
import tv.athena.annotation.MessageBinding
import tv.athena.annotation.ServiceRegister
import tv.athena.core.sly.Sly
import tv.athena.http.api.IHttpService
import java.util.HashMap

@ServiceRegister(serviceInterface = IWebViewService::class)
class WebViewService : IWebViewService {

    /**
     * Registering with Sly here is what lets onLogout and onKickOut receive events, and X5
     * initialization starts before any isX5Ready check can run.
     */
    init {
        Sly.register(this)
        X5Config.initialize()
        // The page's JS bridge modules (AndroidJSInterfaceV2), which every web fragment binds.
        listOf(DataModule(), DeviceJsModule(), ActivityJsModule(), UiModule()).forEach { addJsApiModule(it) }
    }

    /**
     * The TEST environment uses the test app id and every other environment uses the product id;
     * snyWebCookie sends this value both in the request and as the osudb_appid cookie.
     */
    val serviceAppId: Long
        get() = when (EnvManager.env) {
            Env.TEST -> BuildConfig.service_appid_test
            else -> BuildConfig.service_appid_product
        }.toLong()

    override fun cleanWebCookie() {
        LogUtil.info("WebViewService", "cleanWebCookie")
        // These are the same five names snyWebCookie writes, so empty values replace the logged-in
        // ones once the stores have been cleared.
        val cookieMap = mutableMapOf<String, String>().apply {
            put("osudb_c", "")
            put("osudb_oar", "")
            put("app_login", "")
            put("osudb_uid", "")
            put("osudb_appid", "")
        }
        // attachService is what gives SyncCookies access to x5CookieTask; without it, only the
        // system cookie store would be rewritten.
        SyncCookies(mapToJson(cookieMap)).also { it.attachService(this) }.run()
    }

    override fun getWebViewFragment(url: String, data: String?): IWebViewFragment {
        TimeLogUtil.logTime("getWebViewFragment")
        // Readiness is read only here, so a fragment created before X5 is ready stays on the
        // system WebView even after X5 becomes ready.
        return if(isX5Ready()) {
            WebViewX5Fragment.newInstance(url, data)
        } else {
            WebViewFragment.newInstance(url, data)
        }

    }

    override fun iDialogFragment(
        url: String?,
        height: Int,
        showNavigationBar: Boolean
    ): IDialogFragment? {
        return if(isX5Ready()) {
            WebViewX5DialogFragment.newInstance(url, height, showNavigationBar)
        } else
            WebViewDialogFragment.newInstance(url, height, showNavigationBar)
    }

    /**
     * Compares only what UrlUtil.hostAndPath extracts from each URL, so two URLs that differ
     * elsewhere can still match. Any parse exception yields false, and the finally block logs the
     * values reached so far, which stay empty if parsing failed.
     */
    override fun isCustomerServiceUrl(comingUrl: String, configCSUrl: String): Boolean {
        LogUtil.info(
            TAG,
            "isCustomerServiceUrl comingUrl = $comingUrl customerServiceURL = $configCSUrl"
        )

        // An empty URL on either side never counts as a match.
        if (comingUrl.isNullOrEmpty() || configCSUrl.isNullOrEmpty()) return false


        var comingHostAndPath = ""
        var CSHostAndPath = ""
        var result = false
        try {
            comingHostAndPath = UrlUtil.hostAndPath(comingUrl)
            CSHostAndPath = UrlUtil.hostAndPath(configCSUrl)
            result = comingHostAndPath == CSHostAndPath
        } catch (throwable: Exception) {
            LogUtil.info(TAG, "isCustomerServiceUrl parse URL failed.")
        } finally {
            LogUtil.info(
                TAG,
                "isCustomerServiceUrl comingHostAndPath = $comingHostAndPath, CSHostAndPath = ${CSHostAndPath}. result = $result."
            )
        }
        return result
    }

    /**
     * Only the topmost activity that is not destroyed is checked; any BaseWebActivity subclass
     * counts, and no such activity means false.
     */
    override fun isInWebView(): Boolean {
        val activity = AppManager.getNotDestroyedTopActivity()
        if (activity != null) {
            return activity is BaseWebActivity
        }
        return false
    }

    override fun showWebViewDialog(context: Activity, url: String) {
        LogUtil.info(TAG, "showWebViewDialog() context: $context, url: $url")
        // Activities that are not FragmentActivity are ignored without a log. The "webViewDialog"
        // tag is the one webViewDialogShown looks up.
        if (context is FragmentActivity) {
            context.showDialogFragment(
                context.supportFragmentManager,
                WebViewDialog::class.java,
                "webViewDialog",
                DelayShowWebDialogParam(url).toBundle()
            )
        }
    }

    /**
     * Does nothing unless the SNY_UDB_COOKIE config flag is on. A missing HTTP service, a missing
     * created API, or a null call result each end the method silently.
     */
    override suspend fun snyWebCookie() {
        if (!AppConfigV2.getBoolean(AppConfigKey.SNY_UDB_COOKIE)) {
            LogUtil.info("WebViewService", "snyWebCookie false")
            return
        }
        LogUtil.info("WebViewService", "snyWebCookie start")
        ServiceHub.getService(IHttpService::class.java)?.run {
            (create(IWebCookieHttpService::class.java))?.run {
                val otpUrl = UrlConfig.buildOtpUrl()
                // Sends the OTP URL, the app id, a cross-business OTP token, the hdid (or an empty
                // string when IHiido is absent), and the "json" format.
                getWebCookie(
                    otpUrl,
                    serviceAppId.toString(),
                    Auth.getAcrossBusinessOtpToken(""),
                    ServiceHub.getService(IHiido::class.java)?.hdid ?: "",
                    "json"
                )?.let {

                    // Exceptions from await or from reading the result are only logged, so the
                    // cookie stores keep their old values.
                    try {
                        val result = it.await()
                        // Any rescode other than "0" stops here, before anything is written.
                        if (result.rescode != "0") {
                            LogUtil.info("WebViewService", "snyWebCookie request failed, returned")
                            return
                        }
                        val webCookieInfoJO = result.data
                        LogUtil.info(
                            "WebViewService",
                            "snyWebCookie result received thread ${Thread.currentThread().name}"
                        )

                        // GlobalScope lets the cookie write outlive the caller's coroutine; the
                        // write runs in onEach for each value timerFlow emits.
                        GlobalScope.launch(Dispatchers.IO) {
                            timerFlow(0L, DurationUnit.MILLISECONDS)
                                .flowOn(Dispatchers.IO)
                                .onEach {
                                    // app_login is fixed to "1" and the uid comes from
                                    // UserSession. A null osudb value is dropped from the JSON by
                                    // mapToJson, so that cookie is missing after the stores are
                                    // cleared.
                                    val cookieMap = mutableMapOf<String, String?>().apply {
                                        put("osudb_c", webCookieInfoJO.osudb_c)
                                        put("osudb_oar", webCookieInfoJO?.osudb_oar)
                                        put("app_login", "1")
                                        put("osudb_uid", UserSession.getUserId().toString())
                                        put("osudb_appid", "$serviceAppId")
                                    }
                                    SyncCookies(mapToJson(cookieMap)).also { it.attachService(this@WebViewService) }.run()
                                }
                                .flowOn(Dispatchers.IO)
                                .launchIn(this)
                        }

                    } catch (e: Exception) {
                        LogUtil.info("WebViewService", "snyWebCookie error $e")
                    }

                }
            }
        }

    }

    /**
     * Builds an Intent for JsSupportWebActivity from the arguments and starts it from the given
     * activity; a null context only logs a warning.
     */
    override fun toJSSupportedWebView(
        context: Activity?,
        url: String?,
        data: String?,
        title: String?,
        usePageTitle: Boolean,
        disableRefresh: Boolean,
        exit: Boolean,
        errCodeOrToastId: Int,
        canSkip: Int,
        canBack: Boolean,
        isForgetPwd: Boolean,
        isFirstActivity: Boolean
    ) {

        LogUtil.info(
            TAG,
            "toJSSupportedWebView context:$context，url:$url start erorrCodeOrToastId" +
                    "$errCodeOrToastId"
        )

        if (context == null) {
            LogUtil.warn("toJSSupportedWebView", "context is null")
            return
        }

        val intent = Intent()
        intent.setClass(context, JsSupportWebActivity::class.java)
        val pageUrl = StringUtils.identity(url)

        intent.putExtra("yyweburl", pageUrl)
        intent.putExtra("yywebtitle", title)
        intent.putExtra("yywebdata", data)
        intent.putExtra("usepagetitle", usePageTitle)
        intent.putExtra("can_skip", canSkip)
        intent.putExtra("can_back", canBack)

        intent.putExtra("key_is_first_activity", isFirstActivity)
        // This extra and the exit style are put only when their flag is true, so otherwise the
        // extra is absent rather than false.
        if (disableRefresh) {
            intent.putExtra("disableRefresh", "disableRefresh")
        }
        if (exit) {
            intent.putExtra("web_page_back_style", "exit")
        }


        // The flag is true when the page's host and path match the configured customer-service URL
        // or isForgetPwd is set. For example, a matching URL with isForgetPwd false still gives
        // true.
        val customerServiceURL = AppConfigV2.getString2(AppConfigKey.CUSTOMER_SERVISE_CENTER_URL)
        isCustomerServiceUrl(pageUrl, customerServiceURL).also {
            intent.putExtra("is_forget_teenager_password", it || isForgetPwd)
        }


        context.startActivity(intent)
    }

    /**
     * A null context does nothing; a non-null context must be a FragmentActivity for the cast to
     * hold.
     */
    override fun showWebViewDialog(context: Context?, url: String) {
        context?.let {
            LogUtil.info(TAG, "showWebViewDialog() context: $context, url: $url")
            context.showDialogFragment(
                (context as FragmentActivity).supportFragmentManager,
                WebViewDialog::class.java,
                "webViewDialog",
                DelayShowWebDialogParam(url).toBundle()
            )
        }
    }

    override fun invokeJsMethodManual() {
        // no impl
    }

    /**
     * Every module, including the four added in init, goes into the shared JsApiModuleRegistry.
     */
    override fun addJsApiModule(iApiModule: IJsApiModule) {
        JsApiModuleRegistry.register(iApiModule)
    }

    override fun initX5(enable: Boolean) {
        X5Config.initialize()
    }

    override fun isX5Ready(): Boolean {
        return X5Config.readyFlag.get()
    }

    /**
     * When X5 is ready, the task runs at once on the calling thread; otherwise it is queued
     * through X5Config.runWhenReady.
     */
    override fun x5CookieTask(task: () -> Unit) {
        if (isX5Ready()) {
            task.invoke()
        } else {
            X5Config.runWhenReady(task)
        }
    }

    /**
     * Uses the same tag that both showWebViewDialog overloads pass.
     */
    override fun webViewDialogShown(context: FragmentActivity): Boolean {
        return context.supportFragmentManager.findFragmentByTag("webViewDialog") is WebViewDialog
    }

    /**
     * runCatching turns any exception from the X5 call into a null result; a message that is
     * obtained is also logged as an error.
     */
    override fun x5CrashInfo(): String? {
        return runCatching {
            WebView.getCrashExtraMessage(AppManager.getAppContext()).also {
                LogUtil.errorMessage("WebViewService", "append x5Crash info:$it")
            }
        }.getOrNull()
    }

    /**
     * A kick-out clears the web cookies exactly as a logout does.
     */
    @MessageBinding
    fun onKickOut(event: KickOutEvent) {
        cleanWebCookie()
    }

    @MessageBinding
    fun onLogout(event: LogoutEvent) {
        cleanWebCookie()
    }

    /**
     * Writes the cookies given as a JSON object into both the system and the X5 cookie stores.
     */
    class SyncCookies(private val cookies: String) : Runnable {


        /**
         * Stays null until attachService is called; while null, syncCookies skips the X5 store.
         */
        private var webViewService: IWebViewService? = null

        fun attachService(service: IWebViewService?) {
            webViewService = service
        }

        /**
         * Malformed JSON leaves the map empty, or partial if a later key fails, because
         * runCatching swallows the error. getString turns non-string values into text.
         */
        private fun parseCookies(): Map<String, String> {
            val cookieMap = HashMap<String, String>()
            runCatching {
                val json = JSONObject(cookies)
                json.keys().forEach {
                    cookieMap[it] = json.getString(it)
                }
            }
            return cookieMap
        }

        @DebugLog
        private fun syncCookies(cookieMap: Map<String, String>) {
            val cookieManager = android.webkit.CookieManager.getInstance()
            cookieManager.setAcceptCookie(true)
            Handler(Looper.getMainLooper()).post {
                cookieManager.removeAllCookies {
                    refreshCookie(cookieMap, cookieManager)
                }
            }

            webViewService?.run {
                x5CookieTask {
                    LogUtil.info(TAG, "x5CookieTask")
                    val cookieManagerX5 = CookieManager.getInstance()
                    cookieManagerX5.setAcceptCookie(true)
                    Handler(Looper.getMainLooper()).post {
                        cookieManagerX5.removeAllCookies {
                            LogUtil.info(TAG, "x5Manager removeAllCookies suc")
                            writeCookiesTo(cookieMap, cookieManagerX5)
                        }
                    }
                }

            }
        }


        /**
         * Each entry is set as "name=value" on the cookie domain, for example "app_login=1". The
         * path and domain attributes follow as separate setCookie calls, and flush persists the
         * result.
         */
        private fun refreshCookie(
            cookieMap: Map<String, String>,
            cookieManager: android.webkit.CookieManager
        ) {
            val startTime = System.currentTimeMillis()
            cookieMap.forEach {
                cookieManager.setCookie(".webcookie.example", it.key + "=" + it.value)
            }
            cookieManager.setCookie(".webcookie.example", "path=/")
            cookieManager.setCookie(".webcookie.example", "domain=.webcookie.example")
            cookieManager.flush()
            LogUtil.info(TAG, "cookie in use updated.")
            LogUtil.info(
                TAG,
                "refresh Cookies refreshCookie cost ${System.currentTimeMillis() - startTime} ms."
            )
        }

        /**
         * Does the same writes as refreshCookie, but against the X5 CookieManager.
         */
        private fun writeCookiesTo(
            cookieMap: Map<String, String>,
            cookieManagerX5: CookieManager
        ) {
            val startTime = System.currentTimeMillis()
            for (it in cookieMap) {

                cookieManagerX5.setCookie(".webcookie.example", it.key + "=" + it.value)
            }
            cookieManagerX5.setCookie(".webcookie.example", "path=/")
            cookieManagerX5.setCookie(".webcookie.example", "domain=.webcookie.example")
            cookieManagerX5.flush()
            LogUtil.info(TAG, "cookie in $cookieManagerX5 updated.")
            LogUtil.info(
                TAG,
                "refresh Cookies $cookieManagerX5 cost ${System.currentTimeMillis() - startTime} ms."
            )
        }


        /**
         * Callers invoke run directly, so parsing and the first setup steps happen on the caller's
         * thread.
         */
        override fun run() {
            syncCookies(parseCookies())
        }
    }

    companion object {
        private const val TAG = "WebViewService"
    }

    /**
     * Any exception is swallowed and the keys added so far are kept. A null value removes its key
     * under org.json, so {app_login="1", osudb_c=null} becomes {"app_login":"1"}.
     */
    private fun mapToJson(cookieMap: Map<String, String?>): String {
        val json = JSONObject()
        try {
            cookieMap.keys.forEach {
                json.put(it, cookieMap[it])
            }
        } catch (throwable: Throwable) {
        }
        return json.toString()
    }

}
