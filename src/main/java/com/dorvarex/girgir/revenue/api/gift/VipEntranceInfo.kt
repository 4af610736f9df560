package com.dorvarex.girgir.revenue.api.gift

import tv.athena.core.sly.SlyMessage

/** A VIP user entering a room: who, the entrance effect to play, its text and text colour. */
data class VipEntranceInfo(
    val uid: Long,
    val userName: String,
    val avatar: String?,
    val vipLevel: Int,
    val entranceEffectsUrl: String,
    val entranceEffectTextColor: String,
    val entranceText: String
) : SlyMessage
