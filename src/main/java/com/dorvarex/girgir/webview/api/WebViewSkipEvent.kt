package com.dorvarex.girgir.webview.api

import tv.athena.core.sly.SlyMessage

/**
 * Sent when a web page is left: true when the user skipped it, false when it was closed by back.
 */
class WebViewSkipEvent(private val sucess: Boolean) : SlyMessage {
    fun isSucess(): Boolean = sucess

    override fun toString(): String = "WebViewSkipEvent(sucess=$sucess)"
}
