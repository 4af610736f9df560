package webclient

import android.graphics.Bitmap
import com.dorvarex.girgir.webview.api.IWebProxy
import com.dorvarex.girgir.webview.api.IWebViewUIClient

/**
 * An IWebViewUIClient that ignores every page event: hosts override the ones they follow.
 */
open class WebViewUiClient : IWebViewUIClient {
    override fun onPageStarted(url: String, favicon: Bitmap?) {}

    override fun onPageFinished(url: String) {}

    override fun onReceivedTitle(title: String) {}

    override fun onReceivedError(errorCode: Int, description: CharSequence?) {}

    override fun shouldOverrideUrlLoading(view: IWebProxy?, url: String): Boolean = false
}

/** The room banner's name for the same client. */
typealias CivilizationHolder = WebViewUiClient
