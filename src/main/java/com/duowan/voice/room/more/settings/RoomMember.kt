package com.duowan.voice.room.more.settings

import com.yy.lpfm2.clientproto.nano.Lpfm2ClientChannel

/**
 * roleIds takes the whole roleId collection, which the adapter checks for 255 to detect the owner.
 */
fun Lpfm2ClientChannel.UserRoleInfo.toManagerInfo(): ManagerInfo {
    return ManagerInfo(
        uid = userInfo.uid,
        roleIds = roleId,
        nickName = userInfo.nickName,
        logoUrl = userInfo.logoUrl
    )
}

/** A channel member with its roles (the room's managers and its online users) as a manager row. */
fun Lpfm2ClientChannel.ChannelRoleInfo.toManagerInfo(): ManagerInfo {
    return ManagerInfo(
        uid = user.uid,
        roleIds = roleId,
        nickName = user.nickName,
        logoUrl = user.logoUrl
    )
}

/**
 * Does the same thing as toManagerInfo, called as a plain function.
 */
fun parseManagerInfo(管理员: Lpfm2ClientChannel.UserRoleInfo): ManagerInfo {
    return 管理员.toManagerInfo()
}
