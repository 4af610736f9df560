package tv.athena.live.api.activitybar.service

import android.graphics.Bitmap
import android.webkit.WebView

/** What a web view fragment tells its host about the page it loads. */
interface IWebViewUIClient {

    fun shouldOverrideUrlLoading(webView: WebView?, url: String?): Boolean

    fun onPageFinished(webView: WebView?, url: String?)

    fun onPageStarted(webView: WebView?, url: String?, favicon: Bitmap?)

    fun onReceivedTitle(webView: WebView?, title: String?)
}
