package com.dorvarex.girgir.framework.perf

/** A screen the performance monitor watches: how often and how many times it samples, and under which scene. */
interface IPerfMonitorScene {
    fun freq(): Int

    fun maxCount(): Int

    fun alias(): PerfMonitorScene
}
