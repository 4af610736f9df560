package com.dorvarex.girgir.webview.fragment

import androidx.fragment.app.Fragment
import com.dorvarex.girgir.webview.dialog.WebDialogStateCallback

/** The states of a WebViewDialog's page. */
enum class WebDialogState {
    Start,
    LoadFinished,
    LoadFail
}

/**
 * Hands [state] to each of the dialog's hosts (parent fragments, then the activity) that is a
 * [WebDialogStateCallback] and passes [filter].
 */
fun Fragment.notifyCallback(
    clazz: Class<WebDialogStateCallback>,
    state: WebDialogState,
    filter: (WebDialogStateCallback) -> Boolean
) {
    val hosts = generateSequence(parentFragment) { it.parentFragment }.toMutableList<Any>()
    activity?.let { hosts.add(it) }
    hosts.filter { clazz.isInstance(it) }.map { clazz.cast(it)!! }.filter(filter).forEach {
        it.onWebDialogState(state)
    }
}
