package com.dorvarex.girgir.framework.hugo.monitor

/**
 * Switch for the slow-method monitor over the [com.dorvarex.girgir.framework.hugo.DebugLog] traces;
 * the launch turns it on in debug builds only.
 */
object HugoMonitorManager {

    @Volatile
    var enabled: Boolean = false
        private set

    @JvmStatic
    fun install(debug: Boolean) {
        enabled = debug
    }
}
