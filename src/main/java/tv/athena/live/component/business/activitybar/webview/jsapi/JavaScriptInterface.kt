package tv.athena.live.component.business.activitybar.webview.jsapi

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import android.webkit.WebView
import org.json.JSONObject
import tv.athena.live.api.activitybar.service.IJsApiModule
import tv.athena.live.api.activitybar.service.IJsSupportWebApi
import tv.athena.live.utils.ALog
import java.util.concurrent.ConcurrentHashMap

/**
 * The activity page's JS bridge (window.AndroidJSInterfaceV2). The page calls
 * invoke(module, method, params, callbackName); the module's answer is returned at once, and a later
 * answer is handed to the page's function callbackName, run on the main thread.
 */
class JavaScriptInterface(private var webView: WebView?, private val webApi: IJsSupportWebApi?) {

    private val modules: MutableMap<String, IJsApiModule> = ConcurrentHashMap()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun addApiModule(module: IJsApiModule) {
        modules[module.moduleName()] = module
    }

    /** An unknown module, or one that throws, answers {"code":-1,...}; the callback is not called then. */
    @JavascriptInterface
    fun invoke(module: String?, name: String?, parameters: String?, callback: String?): String {
        val apiModule = module?.let { modules[it] } ?: return error("unknown module: $module")
        val jsCallback = if (callback.isNullOrEmpty()) null else PageCallback(callback)
        return try {
            apiModule.invoke(name, parameters, jsCallback, webApi)
        } catch (t: Throwable) {
            ALog.w(TAG, "invoke $module.$name failed: $t")
            error(t.toString())
        }
    }

    /** Forgets the web view and the modules (their owner releases them). */
    fun release() {
        webView = null
        modules.clear()
    }

    private fun error(message: String): String =
        JSONObject().put("code", -1).put("errorMsg", message).toString()

    private inner class PageCallback(private val function: String) : IJsApiModule.IJSCallback {
        override fun invokeCallback(result: String?) {
            mainHandler.post { webView?.loadUrl("javascript:$function(${result ?: ""})") }
        }
    }

    companion object {
        private const val TAG = "JavaScriptInterface"
    }
}
