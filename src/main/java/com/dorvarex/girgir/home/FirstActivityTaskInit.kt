package com.dorvarex.girgir.home

import log.LogUtil

/** Start-up work that waits for the first main screen: runs once per process. */
object FirstActivityTaskInit {

    @Volatile
    private var initialized = false

    fun init() {
        if (initialized) return
        initialized = true
        LogUtil.info("FirstActivityTaskInit", "first main screen created")
    }
}
