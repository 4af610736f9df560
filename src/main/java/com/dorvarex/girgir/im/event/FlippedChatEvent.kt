package com.dorvarex.girgir.im.event

import tv.athena.core.sly.SlyMessage

/** A tap on a flipped-chat message: invite the other user (isInviteOrOpen) or open the flipped chat. */
class FlippedChatEvent(val isInviteOrOpen: Boolean) : SlyMessage
