package com.duowan.voice.videochat.data

import com.dorvarex.girgir.framework.util.DontProguardClass

/**
 * Immutable result of starting a live session, a numeric code with its message.
 */
@DontProguardClass
data class StartLiveResultData(
    val code: Int,
    val message: String
)
