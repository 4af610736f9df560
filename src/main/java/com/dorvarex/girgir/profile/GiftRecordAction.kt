/*
 * A stateless callback that reads the gift record URL from the revenue config service and, if one
 * is present, passes it to the URI service to open.
 */
package com.dorvarex.girgir.profile

import android.text.TextUtils
import axis.ServiceHub
import com.dorvarex.girgir.revenue.api.gift.IRevenueConfigService
import com.dorvarex.girgir.schemalaunch.IUriService

internal object GiftRecordAction : () -> Unit {
    override fun invoke() {
        val giftRecordUrl = (ServiceHub.AxisServices.getService(IRevenueConfigService::class.java)?.getGiftRecordUrl())
        // TextUtils.isEmpty treats null as empty, so a missing config service and a missing URL
        // both skip navigation.
        if (!TextUtils.isEmpty(giftRecordUrl)) {
            ServiceHub.AxisServices.getService(IUriService::class.java)
                ?.handlerUriDefaults(giftRecordUrl)
        }
    }
}
