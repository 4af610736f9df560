package com.dorvarex.girgir.commonresource.bean

import com.dorvarex.girgir.framework.util.DontProguardClass

/** The invite-friends entry's remote config (AppConfigKey.INVITE_FRIENDS_TO_MAKE_MONEY). */
@DontProguardClass
data class InviteFriendsConfig(
    val showInviteFriendsButton: Boolean = false,
    val showInviteCodeEditText: Boolean = false,
    val inviteFriendsText: String = "",
    val inviteFriendsTips: String = ""
)
