/*
 * Names the string keys under which a public-screen message's extra values sit in its info map, so
 * code that writes a message and code that draws it look up the same entries. Each constant is a
 * plain string. A few names are aliases of another constant and so share its key.
 */
package com.dorvarex.girgir.publicscreen.ui.viewholder

/** Keys of the extra values a public-screen message carries (ChatExtendInfo.mInfoMap). */
object ChatInfoKeys {
    const val ACTION_TYPE = "action_type"
    const val ALTA_UIDS = "alta_uids"
    const val AVATAR_FRAME = "avatar_frame"
    const val AVATAR_FRAME_URL = "avatar_frame_url"
    const val AVATAR_URL = "avatar_url"
    const val BACKGROUND_COLOR = "background_color"
    const val BADGE = "badge"
    const val FOLLOWED_NICK_NAME = "followed_nick_name"
    const val FOLLOWED_UID = "followed_uid"
    const val FOLLOWER_NICK_NAME = "follower_nick_name"
    const val FOLLOWER_UID = "follower_uid"
    const val FOLLOW_NOTICE_TYPE = "follow_notice_type"
    const val FONT_COLOR = "font_color"
    const val GROWTH_LEVEL = "growth_level"
    const val GROWTH_LOGO = "growth_logo"
    const val GUARD_BACKGROUND_URL = "guard_background_url"
    const val GUARD_ME = "guard_me"
    const val GUARD_ME_URL = "guard_me_url"
    const val IS_USER_MESSAGE = "is_user_message"
    /**
     * Same string as AVATAR_URL, so reading or writing through either name touches one map entry.
     */
    const val KEY_AVATAR_URL = AVATAR_URL
    /**
     * Same string as AVATAR_FRAME_URL, so both names address one entry.
     */
    const val KEY_FRAME_URL = AVATAR_FRAME_URL
    const val KEY_NICKNAME = "nick_name"
    const val MEDAL = "medal"
    const val MEDAL_ICON_URL = "medal_icon_url"
    const val MEDAL_URL = "medal_url"
    /**
     * Same string as KEY_NICKNAME, the key ImageViewHolder falls back to when the sender's
     * nickname field is empty.
     */
    const val NICK_NAME = KEY_NICKNAME
    const val PAY_GROWTH_LEVEL = "pay_growth_level"
    const val PAY_GROWTH_LOGO = "pay_growth_logo"
    const val PAY_GROWTH_LOGO_URL = "pay_growth_logo_url"
    const val PAY_LEVEL = "pay_level"
    const val REAL_UID = "real_uid"
    const val RECEIVER_NICK_NAME = "receiver_nick_name"
    const val RECEIVER_UID = "receiver_uid"
    const val SENDER_UID = "sender_uid"
    const val VIP_LABEL = "vip_label"
    const val VIP_MEDAL = "vip_medal"
}
