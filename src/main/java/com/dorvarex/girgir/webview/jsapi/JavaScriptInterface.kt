package com.dorvarex.girgir.webview.jsapi

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import com.dorvarex.girgir.webview.api.IJsApiModule
import com.dorvarex.girgir.webview.api.IJsSupportWebApi
import com.dorvarex.girgir.webview.api.IWebProxy
import log.LogUtil
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/**
 * The page's JS bridge (window.AndroidJSInterfaceV2). The page calls
 * invoke(module, method, params, callbackName); the module's answer is returned at once, and a
 * later answer is handed to the page's function callbackName, run on the main thread.
 */
class JavaScriptInterface(private val webProxy: IWebProxy?, private val webApi: IJsSupportWebApi?) {

    private val modules: MutableMap<String, IJsApiModule> = ConcurrentHashMap()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun addApiModule(module: IJsApiModule) {
        modules[module.moduleName()] = module
    }

    /**
     * An unknown module, or a module that throws on the arguments, answers {"code":-1,...}; the
     * callback is not called then.
     */
    @JavascriptInterface
    fun invoke(module: String?, name: String?, parameters: String?, callback: String?): String {
        val apiModule = module?.let { modules[it] }
        if (apiModule == null) {
            LogUtil.warn(TAG, "invoke: no module $module for $name")
            return error("unknown module: $module")
        }
        val jsCallback = if (callback.isNullOrEmpty()) null else PageCallback(callback)
        return try {
            apiModule.invoke(name, parameters, jsCallback, webApi)
        } catch (t: Throwable) {
            LogUtil.warn(TAG, "invoke $module.$name failed: $t")
            error(t.toString())
        }
    }

    private fun error(message: String): String =
        JSONObject().put("code", -1).put("errorMsg", message).toString()

    private inner class PageCallback(private val function: String) : IJsApiModule.IJSCallback {
        override fun invokeCallback(result: String?) {
            val script = "javascript:$function(${result ?: ""})"
            if (Looper.myLooper() == Looper.getMainLooper()) {
                webProxy?.loadUrl(script)
            } else {
                mainHandler.post { webProxy?.loadUrl(script) }
            }
        }
    }

    companion object {
        private const val TAG = "JavaScriptInterface"
    }
}
