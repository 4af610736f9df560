package com.duowan.voice.zeus.manager

import com.duowan.voice.videochat.api.BusinessType

/** How many mic seats a room of each business type has (as the type names count them: 1 host + N). */
object MicSeatConfig {
    fun getMaxCount(type: BusinessType): Int = when (type) {
        BusinessType.LIVE_ROOM_5 -> 5
        BusinessType.LIVE_ROOM_7 -> 7
        BusinessType.LIVE_ROOM_KTV_1_3 -> 4
        BusinessType.LIVE_ROOM_KTV_1_7 -> 8
        else -> 2
    }
}
