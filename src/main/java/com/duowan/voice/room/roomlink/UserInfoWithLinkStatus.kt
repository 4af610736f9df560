package com.duowan.voice.room.roomlink

import com.girgir.proto.nano.GirgirUser

/**
 * A user of the seat lists with where they stand (see LinkInviteStatus) and the seat they applied for.
 */
class UserInfoWithLinkStatus(
    var status: LinkInviteStatus,
    val userInfo: GirgirUser.UserInfo,
    val applyPosition: Int? = null
)
