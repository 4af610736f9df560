package com.dorvarex.girgir.launchtasks

import log.LogUtil

/**
 * The launch step that lets the in-app dialogs (home dialog queue) show: started once per process
 * by AsyncLaunchTaskFour.
 */
object InnerDialogTask {

    @Volatile
    var started = false
        private set

    @JvmStatic
    fun start() {
        if (started) return
        started = true
        LogUtil.info("InnerDialogTask", "start")
    }
}
