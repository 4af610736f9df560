/*
 * Holds screen state for the wallet: user info fetched for a given uid, and the first-charge
 * duration taken from an asynchronous balance check.
 */
package com.dorvarex.girgir.revenue.pay.wallet

import androidx.lifecycle.ViewModel
import app.axis.ServiceHub
import app.log.LogUtil
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.home.api.IHomeService
import com.dorvarex.girgir.profile.api.IUserService

class WalletViewModel : ViewModel() {

    companion object {

        val TAG = "WalletViewModel"

    }

    var userInfo: GirgirUser.UserInfo? = null
        private set

    var firstChargeDuration: Long = 0


    /**
     * A uid of 0 returns null and leaves userInfo unchanged. Otherwise userInfo is set to the
     * result, because apply runs even on null. So a missing IUserService also resets userInfo to
     * null.
     */
    fun fetchAttachUserInfo(uid: Long): GirgirUser.UserInfo? {
        if (uid == 0L) {
            LogUtil.info(TAG, "fetchAttachUserInfo with uid = $uid.")
            return null
        }
        return ServiceHub.getService(IUserService::class.java)?.getUserInfo(uid,
                null, IUserService.DataType.ALL_INFO, 1).apply {
            userInfo = this
        }
    }

    /**
     * True only when the current user's gender is 1 and the stored gender is 0. A null userInfo
     * gives false.
     */
    fun needFetchUserInfo(): Boolean {
        val gender = ServiceHub.getService(IUserService::class.java)?.getCurrentUserInfo()?.gender
        return gender == 1 && userInfo?.gender == 0
    }

    /**
     * The callback updates the value only when the response is non-null with code 0. On failure
     * the previous value stays, which is 0 at the start.
     */
    fun fetchFirstChargeDuration() {
        ServiceHub.getService(IHomeService::class.java)?.checkUserBalance { resp ->
            if (resp != null && resp.code == 0) {
                LogUtil.info(TAG, "fetchFirstChargeDuration resp = $resp.")
                firstChargeDuration = resp.firstChargeDuration
            } else {
                LogUtil.info(TAG, "fetchFirstChargeDuration failed. resp = $resp.")
            }
        }
    }

}
