/*
 * Logs under the fragment's tag that the countdown flow has ended, whatever the cause.
 */
package com.dorvarex.girgir.im.ui.chat

import app.log.LogFacade

internal class FlippedCountdownCompletion(
    private val fragment: ChatFragment,
) {
    fun onStopped() {
        LogFacade.info(fragment.logTag, "flippedChatCountDownJob stopped.")
    }
}
