package com.duowan.voice.videochat.link

/**
 * Client extension sent as JSON with a seat invite (bzClientExtend).
 * inviteSourceType: 1 invite, 2 the inviter agreed.
 */
data class InviteExtend(
    var inviteSourceType: Int = 1,
    var isFree: Boolean = false,
    var isVideo: Boolean = true
)
