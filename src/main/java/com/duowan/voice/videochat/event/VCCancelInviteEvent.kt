package com.duowan.voice.videochat.event

import tv.athena.core.sly.SlyMessage

/**
 * Posted on Sly when an invite to a 1v1 call (or to a room seat) is withdrawn by inviteUid.
 */
data class VCCancelInviteEvent(val isCancelInvite: Boolean, val inviteUid: Long) : SlyMessage
