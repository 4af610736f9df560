package vip

import axis.ServiceHub
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.profile.api.UserVipLevel

/** Whether the signed-in user is a VIP of any level. */
fun isVip(): Boolean = ServiceHub.getService(IUserService::class.java)?.isVip() == true

/** Whether the signed-in user is a VIP of the given level. */
fun isVipWithLevel(level: UserVipLevel): Boolean =
    ServiceHub.getService(IUserService::class.java)?.getCurrentUserInfo()?.vipLevelInfo?.vipLevel == level.level

/** Whether the signed-in user is a VIP of the given level (the session list's name). */
fun checkVip(level: UserVipLevel): Boolean = isVipWithLevel(level)
