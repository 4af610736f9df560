package vip

import axis.ServiceHub
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.profile.api.UserVipLevel

/** Whether the current user holds the VIP [level] (their VipLevelInfo.vipLevel). */
object VipCheck {
    fun isVipLevel(level: UserVipLevel): Boolean =
        ServiceHub.getService(IUserService::class.java)?.getCurrentUserInfo()?.vipLevelInfo?.vipLevel == level.level
}
