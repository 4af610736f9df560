/*
 * Holds mutable accost settings: separate male and female gift-required flags and message lists,
 * plus a single gift id and gift amount shared by both.
 */
package com.duowan.voice.room.entity

import com.dorvarex.girgir.framework.util.DontProguardClass

@DontProguardClass
data class RoomAccostConfig(
    var accostNeedGiftMale: Boolean,
    var accostNeedGiftFemale: Boolean,
    var accostMaleMessages: List<String>,
    var accostFemaleMessages: List<String>,
    var accostGiftId: Int,
    var accostGiftAmout: Int
)
