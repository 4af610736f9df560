/*
 * Declares the three update callbacks that a revenue section implementation receives: VIP notice,
 * account balances and current user info.
 */
package com.dorvarex.girgir.personal.revenueview

import com.girgir.proto.nano.GirgirUser
import com.girgir.proto.nano.GirgirVip
import revenueproto.GetUserAccountResponse

interface IPersonalRevenueView {
    fun upDataVip(userVipClientNotice: GirgirVip.UserVipClientNotice)
    fun upDataAccount(userAccount: GetUserAccountResponse) //Personal tab account update
    fun updateUserInfo(userInfo: GirgirUser.UserInfo)
}
