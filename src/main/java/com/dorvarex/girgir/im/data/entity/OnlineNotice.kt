package com.dorvarex.girgir.im.data.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 关注的人上线提醒；isRead 0 为未读
 */
@Entity(tableName = "OnlineNotice")
data class OnlineNotice(
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0L,
    var time: Long = 0L,
    var isRead: Int = 0,
    var users: List<OnlineNoticeUser> = emptyList()
)
