package webclient

import android.webkit.WebViewClient

/**
 * The app's WebViewClient base: the system client's behaviour, which the web fragments extend.
 */
open class BaseWebViewClient : WebViewClient()
