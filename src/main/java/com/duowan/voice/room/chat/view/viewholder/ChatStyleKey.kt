package com.duowan.voice.room.chat.view.viewholder

/**
 * Keys of the extra values a voice room chat message carries (sender look, follow and action details,
 * colours); the sender puts them into the message and the public screen reads them back.
 */
object ChatStyleKey {
    const val ACTION_COLOR = "action_color"
    const val ACTION_TEXT = "action_text"
    const val ACTION_URL = "action_url"
    const val AVATAR_FRAME_URL = "avatar_frame_url"
    const val AVATAR_URL = "avatar_url"
    const val BACKGROUND_COLOR = "background_color"
    const val ENTRANCE_MEDAL = "entrance_medal"
    const val FOLLOWED_UID = "followed_uid"
    const val FOLLOWER_NICKNAME = "follower_nickname"
    const val FOLLOWER_UID = "follower_uid"
    const val FOLLOW_BE_FOLLOW_NICK = "follow_be_follow_nick"
    const val FOLLOW_BE_FOLLOW_UID = "follow_be_follow_uid"
    // The follow row reads what ChatDataSource writes under the follower's keys (VIP medal: VIP_BADGE_URL).
    const val FOLLOW_OPERATE_AVATAR = AVATAR_URL
    const val FOLLOW_OPERATE_AVATAR_FRAME = AVATAR_FRAME_URL
    const val FOLLOW_OPERATE_NICK = FOLLOWER_NICKNAME
    const val FOLLOW_OPERATE_UID = FOLLOWER_UID
    const val FOLLOW_STATE = "follow_state"
    const val FOLLOW_STATUS = FOLLOW_STATE
    const val FOLLOW_VIP_MEDAL = "vip_badge_url"
    const val FONT_COLOR = "font_color"
    const val IS_TALK_MESSAGE = "is_talk_message"
    const val KEY = "key"
    const val MEDAL_ICON_URL = "medal_icon_url"
    const val NICKNAME = "nickname"
    const val PAY_LEVEL = "pay_level"
    const val PAY_LEVEL_LOGO = "pay_level_logo"
    const val PAY_LOGO_URL = "pay_logo_url"
    const val UID = "uid"
    const val VIP_BADGE_URL = "vip_badge_url"
    const val textColor = "textcolor"
}
