package com.dorvarex.girgir.blinddate

import com.girgir.proto.nano.GirgirUser
import com.yy.liveplatform.proto.nano.LpfUser

/** The live platform's users as the app's user infos (uid, nickname, avatar, gender). */
object UserInfoConverter {
    fun toGirgirUser(user: LpfUser.UserInfo?): GirgirUser.UserInfo? {
        user ?: return null
        return GirgirUser.UserInfo().apply {
            uid = user.uid
            nickName = user.nickName ?: ""
            avatarUrl = user.avatarUrl ?: ""
            gender = user.gender
        }
    }

    /** The users that are there; empty seats (null users) give none. */
    fun toGirgirUsers(users: List<LpfUser.UserInfo?>?): List<GirgirUser.UserInfo> =
        users?.mapNotNull { toGirgirUser(it) } ?: emptyList()
}
