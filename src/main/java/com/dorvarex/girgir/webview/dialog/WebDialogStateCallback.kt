package com.dorvarex.girgir.webview.dialog

import com.dorvarex.girgir.webview.fragment.WebDialogState

/**
 * Implemented by the activity or fragment that opened a WebViewDialog to follow its page; [tag] is
 * the dialog's tag it follows.
 */
interface WebDialogStateCallback {
    fun tag(): String?

    fun onWebDialogState(state: WebDialogState)
}
