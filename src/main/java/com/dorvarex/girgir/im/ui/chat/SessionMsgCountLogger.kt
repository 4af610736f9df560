package com.dorvarex.girgir.im.ui.chat

import app.log.LogFacade

internal class SessionMsgCountLogger(
    private val fragment: ChatFragment,
) {
    /**
     * Logs the count, then passes it unchanged to applyPageIndex.
     */
    fun onSessionMsgCount(count: Int) {
        LogFacade.info(fragment.logTag, "getSessionMsgCount $count")
        fragment.applyPageIndex(count)
    }
}
