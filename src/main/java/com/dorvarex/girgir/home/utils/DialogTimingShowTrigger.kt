package com.dorvarex.girgir.home.utils

import log.LogUtil

/**
 * Whether the timed home dialogs may show: started when the user is signed in on the main screen,
 * reset on logout, kick-out and when the main screen goes.
 */
object DialogTimingShowTrigger {

    @Volatile
    var started = false
        private set

    fun start() {
        LogUtil.info("DialogTimingShowTrigger", "start")
        started = true
    }

    fun reset() {
        LogUtil.info("DialogTimingShowTrigger", "reset")
        started = false
    }
}
