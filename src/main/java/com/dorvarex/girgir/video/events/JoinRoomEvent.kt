package com.dorvarex.girgir.video.events

import tv.athena.core.sly.SlyMessage

/**
 * Posted when the user has entered a blind-date room: its sid, whether it asks for a password and
 * whether the room loaded.
 */
data class JoinRoomEvent(val sid: Long, val isNeedPsw: Boolean, val isLoadSuccess: Boolean) : SlyMessage
