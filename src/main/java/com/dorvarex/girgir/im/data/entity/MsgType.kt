/*
 * Names each kind of chat message. Msg's content setters pick an entry, each content field pairing
 * with one, while nothing in Msg sets EMPTY_HEADER or USERCARD.
 */
package com.dorvarex.girgir.im.data.entity

/**
 * 消息类型；value 是存进数据库的文本
 */
enum class MsgType(val value: String) {
    /**
     * Msg's starting type, and the type it takes whenever unknown message bytes are stored.
     */
    UNKNOWN("unknown"),
    EMPTY_HEADER("empty_header"),
    TEXT("text"),
    IMAGE("image"),
    AUDIO("audio"),
    VIDEO("video"),
    GIFT("gift"),
    SYSTEM_MSG("system_msg"),
    CHAT_RECORD("chat_record"),
    HIGHLIGHT("highlight"),
    VIDEO_CHAT("video_chat"),
    INCOME("income"),
    DYNAMIC_IMG("dynamic_img"),
    FLIPPED_INVITE("flipped_invite"),
    UNBLOCK_VIDEO("unblock_video"),
    GIFT_GUIDE("gift_guide"),
    RICH_TEXT("rich_text"),
    PHOTO_TEXT("photo_text"),
    SHAREROOM("shareroom"),
    DYNAMIC_MSG("dynamic_msg"),
    SWEET_KISS("sweet_kiss"),
    IM_GAME("im_game"),
    STATUS_CHANGE("status_change"),
    GIFT_INVITE("gift_invite"),
    GUARD_INVITE("guard_invite"),
    VOUCHER_EXCHANGE("voucher_exchange"),
    /**
     * Msg uses this entry for its group chat invite content.
     */
    FAMILY_INVITE("family_invite"),
    FAMILY_BOX("family_box"),
    USERCARD("usercard")
}
