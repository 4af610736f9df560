package com.dorvarex.girgir.framework.perf

import com.dorvarex.girgir.framework.util.DontProguardClass

/** The remote config of the performance monitor (AppConfigKey.PREF_MONITOR_CONFIG). */
@DontProguardClass
data class PerfMonitorConfig(
    val monitorSwitch: Boolean = false,
    val monitorLoopFreq: Int = 1,
    val monitorMaxCount: Int = 10
)
