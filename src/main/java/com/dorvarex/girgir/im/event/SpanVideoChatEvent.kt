package com.dorvarex.girgir.im.event

import tv.athena.core.sly.SlyMessage

/** A tap on a video-call link in the chat (after the first charge when firstCharge). */
class SpanVideoChatEvent(val firstCharge: Boolean? = false) : SlyMessage
