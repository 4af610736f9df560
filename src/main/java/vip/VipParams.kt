package vip

import com.dorvarex.girgir.profile.api.UserVipLevel

/** The parameter the VIP page opens with: the level it shows first. */
fun buildVipParams(level: UserVipLevel): String = "vipLevel=${level.level}"
