/*
 * Pairs a Fragment with its WebView and lets the caller set page-event, download and feature
 * handling, add JS modules or raw JS interfaces, switch the loading view, and pass the room API
 * the modules use.
 */
package tv.athena.live.api.activitybar.service

import android.webkit.DownloadListener
import android.webkit.ValueCallback
import android.webkit.WebView
import androidx.fragment.app.Fragment
import tv.athena.live.api.activitybar.bean.WebViewFeature
import java.util.HashMap

/** A fragment that shows an activity page with the JS bridge. */
interface IWebViewFragment {

    fun getFragment(): Fragment

    fun getWebView(): WebView?

    fun setWebViewUIClient(client: IWebViewUIClient?)

    fun setDownloadListener(downloadListener: DownloadListener?)

    fun setLocalUrl(html: String?)

    fun setWebViewFeature(webViewFeature: WebViewFeature?)

    fun loadUrl(url: String?)

    fun loadUrl(url: String?, additionalHttpHeaders: HashMap<String, String>?)

    /**
     * The script's result arrives in resultCallback, which may be null.
     */
    fun loadJavaScript(javaScript: String?, resultCallback: ValueCallback<String>?)

    fun addJsApiModule(jsApiModule: IJsApiModule?)

    fun addJsInterface(jsInterface: Any?, name: String?)

    fun showLoading()

    fun hideLoading()

    fun setIJsSupportWebApi(iJsSupportWebApi: IJsSupportWebApi?)
}
