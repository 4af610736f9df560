package vip

import axis.ServiceHub
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.profile.api.UserVipLevel

/** Whether the signed-in user's VIP level reaches a level. */
object VipLevelSwitch {
    @JvmStatic
    fun isEnabled(level: UserVipLevel): Boolean {
        val current = ServiceHub.getService(IUserService::class.java)?.getCurrentUserInfo()?.vipLevelInfo?.vipLevel ?: 0
        return current >= level.level
    }
}
