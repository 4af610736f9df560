package com.dorvarex.girgir.framework.perf

/** The scenes performance is reported under. */
enum class PerfMonitorScene {
    NONE,
    SCENE_HOME,
    SCENE_1V1,
    SCENE_IM
}
