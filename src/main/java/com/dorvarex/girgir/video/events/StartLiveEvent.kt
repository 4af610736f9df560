package com.dorvarex.girgir.video.events

import tv.athena.core.sly.SlyMessage

/**
 * Posted when the host has started a blind-date room's live: its sid and whether it started.
 */
data class StartLiveEvent(val sid: Long, val isSuccess: Boolean) : SlyMessage
