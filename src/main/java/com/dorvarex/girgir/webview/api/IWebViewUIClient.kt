package com.dorvarex.girgir.webview.api

import android.graphics.Bitmap

/**
 * What a web view fragment tells its host about the page it loads.
 */
interface IWebViewUIClient {

    fun onPageStarted(url: String, favicon: Bitmap?)

    fun onPageFinished(url: String)

    fun onReceivedTitle(title: String)

    fun onReceivedError(errorCode: Int, description: CharSequence?)

    fun shouldOverrideUrlLoading(view: IWebProxy?, url: String): Boolean
}
