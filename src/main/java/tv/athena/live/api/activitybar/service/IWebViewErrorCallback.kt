package tv.athena.live.api.activitybar.service

import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebView

/** Errors of the activity pages: 10 no URL to load, 11 no app opens a download. */
interface IWebViewErrorCallback {

    fun onError(code: Int)

    fun onReceivedSslError(webView: WebView?, handler: SslErrorHandler?, error: SslError?)
}
