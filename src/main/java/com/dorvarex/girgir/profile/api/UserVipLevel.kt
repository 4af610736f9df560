package com.dorvarex.girgir.profile.api

/**
 * The VIP levels of GirgirVip.VipLevelInfo.vipLevel.
 */
enum class UserVipLevel(val level: Int) {
    NONE(0),
    NORMAL(1),
    SENIOR(2)
}
