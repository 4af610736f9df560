package com.dorvarex.girgir.revenue.api.vip

import com.girgir.proto.nano.GirgirVip

/** Sent when the user's VIP level changes ([previousVipLevelInfo] before it); a null level means no VIP. */
data class VipChangeEvent(val vipLevelInfo: GirgirVip.VipLevelInfo?, val previousVipLevelInfo: GirgirVip.VipLevelInfo? = null)
