package com.duowan.voice.shortvideo.play.entity

import com.dorvarex.girgir.framework.util.DontProguardClass

/**
 * The short video play config (app config short_video_play_config): preloading, the share of a
 * video to preload, the countdown before the end (ms), the date tips and auto play of the next one.
 */
@DontProguardClass
data class ShortVideoPlayConfig(
    var preloadEnable: Boolean = true,
    var preloadPercent: Float = 0.5f,
    var countDownTime: Int = 5000,
    var dateTipsText: String? = null,
    var playNextAfterComplete: Boolean = false
)
