package com.duowan.voice.videochat.api

/**
 * Where a 1v1 call was started from; value is reported with the invite.
 */
enum class VideoChatFrom(val value: Int) {
    INVITE_FROM_IM(1),
    INVITE_FROM_PROFILE(2),
    INVITE_FROM_MATCH(3),
    INVITE_FROM_MASK(4),
    INVITE_FROM_TICKET(5),
    IM_FREE_VIDEO_VOUCHER_TIPS(6)
}
