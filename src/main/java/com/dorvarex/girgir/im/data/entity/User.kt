package com.dorvarex.girgir.im.data.entity

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.dorvarex.girgir.im.data.entity.info.MedalInfo
import com.dorvarex.girgir.im.data.entity.info.VipLevelInfo
import com.girgir.proto.nano.GirgirUser
import com.girgir.proto.nano.GirgirVip

/**
 * 私聊对方的资料缓存；nickname 为空表示资料还没拉到
 */
@Entity(tableName = "User")
data class User(
    @PrimaryKey
    var uid: Long = 0L,
    var nickname: String = "",
    var avatarUrl: String = "",
    var gender: Int = 0,
    var userType: Int = 0,
    var userStatus: Int = 0,
    var vipLevelInfo: VipLevelInfo? = null,
    var medalList: List<MedalInfo> = emptyList(),
    var privilegeAvatar: String = "",
    var privilegeBubble: String = "",
    var chatBubble: String = "",
    var age: Int = 0,
    var city: String = "",
    /** When the account was created (ms). */
    var createTime: Long = 0L,
    /** 1: a partner of the app. */
    var partner: Int = 0
) {
    /** The photos of the user's photo wall, for the chat's user card; not stored. */
    @Ignore
    var photoWall: List<String>? = null

    /** Takes the profile fields this cache keeps from info; returns this user. */
    fun covertFromUserInfo(info: GirgirUser.UserInfo): User {
        uid = info.uid
        nickname = info.nickName ?: ""
        avatarUrl = info.avatarUrl ?: ""
        gender = info.gender
        userType = info.userType
        userStatus = info.userStatus
        vipLevelInfo = info.vipLevelInfo?.let { VipLevelInfo(it.vipLevel) }
        age = info.age
        city = info.city ?: ""
        createTime = info.createTime
        partner = if (info.partner) 1 else 0
        return this
    }

    fun covertToUserInfo(): GirgirUser.UserInfo {
        val info = GirgirUser.UserInfo()
        info.uid = uid
        info.nickName = nickname
        info.avatarUrl = avatarUrl
        info.gender = gender
        info.userType = userType
        info.userStatus = userStatus
        vipLevelInfo?.let { info.vipLevelInfo = GirgirVip.VipLevelInfo().apply { vipLevel = it.vipLevel } }
        return info
    }
}
