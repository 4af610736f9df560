package com.duowan.voice.videochat.utils

import com.girgir.proto.nano.GirgirUser
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientUser

/** Room (live platform) user to the app's profile type; null stays null. */
fun Lpfm2ClientUser.UserInfo?.toUserInfo(): GirgirUser.UserInfo? = this?.let { user ->
    GirgirUser.UserInfo().apply {
        uid = user.uid
        nickName = user.nickName
        avatarUrl = if (user.avatar.isNullOrEmpty()) user.logoUrl else user.avatar
    }
}

fun Lpfm2ClientUser.UserInfo?.toGirgirUserInfo(): GirgirUser.UserInfo? = toUserInfo()

/** Drops empty seats, converting the others. */
fun List<Lpfm2ClientUser.UserInfo?>?.filterNotNullUsers(): List<GirgirUser.UserInfo> =
    this?.mapNotNull { it.toUserInfo() } ?: emptyList()

/** Channel members as profiles (uid only is known here). */
fun toUserInfoList(users: List<Lpfm2ClientUser.User>?): ArrayList<GirgirUser.UserInfo>? =
    users?.mapTo(ArrayList()) { user -> GirgirUser.UserInfo().apply { uid = user.uid } }
