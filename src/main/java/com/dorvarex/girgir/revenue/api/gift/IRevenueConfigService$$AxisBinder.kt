/*
 * Binds IRevenueConfigService to RevenueConfigServiceImpl for Axis lookups; each buildAxisPoint
 * call builds a new instance and ignores clazz.
 */
package com.dorvarex.girgir.revenue.api.gift

import com.dorvarex.girgir.revenue.gift.RevenueConfigServiceImpl
import tv.athena.core.axis.AxisProvider

class `IRevenueConfigService$$AxisBinder` : AxisProvider<IRevenueConfigService> {
    override fun buildAxisPoint(clazz: Class<IRevenueConfigService>?): IRevenueConfigService = RevenueConfigServiceImpl()
}
