/*
 * Each entry point opens VipActivity with vipType 0 and the caller's fromType value. They differ
 * only in what they pass as the channel.
 */
package com.dorvarex.girgir.revenue.pay.vip

import android.app.Activity
import com.dorvarex.girgir.revenue.api.vip.IVipUIService
import tv.athena.annotation.ServiceRegister

/** Opens the VIP page (URI VIP, VIP_DIALOG) for the place the user came from. */
@ServiceRegister(serviceInterface = IVipUIService::class)
class VipUIService : IVipUIService {

    override fun init() {}

    /**
     * No channel is passed.
     */
    override fun showVipDialog(activity: Activity, fromType: IVipUIService.FromType) =
        VipActivity.start(activity, 0, fromType.value, null)

    override fun showVipPage(activity: Activity, fromType: IVipUIService.FromType, channel: String?) =
        VipActivity.start(activity, 0, fromType.value, channel)

    /**
     * The params string is passed on as the channel.
     */
    override fun openVipPage(activity: Activity, fromType: IVipUIService.FromType, params: String?) =
        VipActivity.start(activity, 0, fromType.value, params)
}
