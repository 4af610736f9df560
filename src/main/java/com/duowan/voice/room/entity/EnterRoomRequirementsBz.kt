package com.duowan.voice.room.entity

import com.dorvarex.girgir.framework.util.DontProguardClass

/**
 * 房间进入条件
 */
@DontProguardClass
data class EnterRoomRequirementsBz(
    val title: String,
    val content: String
)
