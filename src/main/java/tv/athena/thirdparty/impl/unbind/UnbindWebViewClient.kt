package tv.athena.thirdparty.impl.unbind

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import tv.athena.thirdparty.api.CivilizationHolder

/** Keeps the unbind pages inside the page's own WebView. */
internal class UnbindWebViewClient : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        CivilizationHolder.log("UnbindWebViewClient", "load ${request.url}")
        return false
    }
}
