package com.dorvarex.girgir.blinddate

import com.girgir.proto.nano.GirgirUser
import com.yy.liveplatform.proto.nano.LpfUser

/** The live platform's room user as the app's profile user (uid, nickname, avatar, gender); null stays null. */
object UserInfoConverter {
    fun convert(user: LpfUser.UserInfo?): GirgirUser.UserInfo? = user?.let {
        GirgirUser.UserInfo().apply {
            uid = it.uid
            nickName = it.nickName
            avatarUrl = it.avatarUrl
            gender = it.gender
        }
    }

    fun toGirgirUser(user: LpfUser.UserInfo?): GirgirUser.UserInfo? = convert(user)

    /** Empty seats (null users) are left out. */
    fun toGirgirUsers(users: List<LpfUser.UserInfo?>?): List<GirgirUser.UserInfo> = users?.mapNotNull { convert(it) } ?: emptyList()
}
