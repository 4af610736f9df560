package com.dorvarex.girgir.framework.perf.thread

import com.dorvarex.girgir.framework.perf.IPerfMonitorScene

/** Receives what the performance monitor measured on a scene. */
interface IPerfReporter {
    fun onReport(prefScene: IPerfMonitorScene, tCount: Int)
}
