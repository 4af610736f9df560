package com.dorvarex.girgir.home.data.config

/** The app config of the free quick video match guide (key free_quick_video_match_time). */
data class FreeQuickVideoMatchConfig(val showCountDownTime: Int = 6)
