package com.dorvarex.girgir.im.event

import tv.athena.core.sly.SlyMessage

/** A tap on "miss you" in the chat with targetUid (the message msgUuid). */
class MissYouClickEvent(val targetUid: Long, val msgUuid: String) : SlyMessage
