package com.dorvarex.girgir.im.data.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 与 relativeUid 之间的隐身关系：isInvisible2Me 对方对我隐身，isMyInvisible 我对对方隐身（1 为是）
 */
@Entity(tableName = "InvisibleRecord")
data class InvisibleRecord(
    @PrimaryKey
    var relativeUid: Long = 0L,
    var isInvisible2Me: Int = 0,
    var isMyInvisible: Int = 0
)
