/*
 * Names the places a private chat can be opened from. Each entry carries a distinct integer, 0
 * through 20 in declaration order, so a received integer maps back to one entry.
 */
package com.dorvarex.girgir.im

/**
 * 打开私聊的入口；value 随 Intent 传给 ChatActivity
 */
enum class ChatFrom(val value: Int) {
    SESSION(0),
    HOME(1),
    PROFILE(2),
    ROOM(3),
    ROOM_DIALOG(4),
    DYNAMIC(5),
    RECENT_VISITORS(6),
    INTIMATE(7),
    CALL_RECORD(8),
    GUARD(9),
    SPECIAL_FATE(10),
    VIDEO_CHAT(11),
    VIDEO_CHAT_END_RECOMMEND(12),
    EXCLUSIVE_RECOMMEND(13),
    EXCLUSIVE_RECOMMEND_DONE(14),
    IM_FREE_VIDEO_VOUCHER_TIPS(15),
    INVITE_FROM_IM(16),
    INVITE_FROM_MASK(17),
    INVITE_FROM_MATCH(18),
    INVITE_FROM_PROFILE(19),
    INVITE_FROM_TICKET(20)
}
