package com.dorvarex.girgir.im.data.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.dorvarex.girgir.im.data.entity.info.MedalInfo
import com.dorvarex.girgir.im.data.entity.info.VipLevelInfo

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
    var chatBubble: String = ""
)
