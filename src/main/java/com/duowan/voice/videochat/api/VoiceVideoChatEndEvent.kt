package com.duowan.voice.videochat.api

import tv.athena.core.sly.SlyMessage

/**
 * Posted on Sly when a 1v1 call ends; duration in seconds.
 */
data class VoiceVideoChatEndEvent(
    val uid: Long,
    val businessType: BusinessType,
    val duration: Long
) : SlyMessage
