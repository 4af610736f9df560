package com.dorvarex.girgir.revenue.streamlight.bean

import com.yy.mobile.framework.revenuesdk.gift.bean.GiftBroInfo

/** A gift shown in stream light slot [pos] (1 or 2). */
data class StreamLightEntry(val pos: Int, val gift: GiftBroInfo)
