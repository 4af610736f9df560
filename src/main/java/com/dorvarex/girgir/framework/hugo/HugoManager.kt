package com.dorvarex.girgir.framework.hugo

/**
 * Switch for the [DebugLog] method traces: the launch turns them on in debug builds only.
 */
object HugoManager {

    @Volatile
    var enabled: Boolean = false
        private set

    @JvmStatic
    fun install(debug: Boolean) {
        enabled = debug
    }
}
