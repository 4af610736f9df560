/*
 * Binds IVipUIService to VipUIService for Axis lookups; each buildAxisPoint call builds a new
 * instance.
 */
package com.dorvarex.girgir.revenue.api.vip

import com.dorvarex.girgir.revenue.pay.vip.VipUIService
import tv.athena.core.axis.AxisProvider

class `IVipUIService$$AxisBinder` : AxisProvider<IVipUIService> {
    override fun buildAxisPoint(clazz: Class<IVipUIService>?): IVipUIService = VipUIService()
}
