/*
 * A contract for a performance monitor that is installed into and removed from an Application,
 * each step reporting success as a Boolean; the config's mode defaults to RELEASE.
 */
package com.dorvarex.girgir.framework.perf

import android.app.Application

interface IPerfMonitor {

    enum class MonitorMode {
        DEBUG,
        RELEASE
    }

    class MonitorConfig {
        var mode = MonitorMode.RELEASE
    }

    fun install(app: Application): Boolean
    fun uninstall(app: Application): Boolean
}
