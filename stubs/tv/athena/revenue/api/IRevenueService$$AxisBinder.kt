// Stand-in for the athena revenue service (tv.athena.revenue): its service binding.
package tv.athena.revenue.api

import tv.athena.core.axis.AxisProvider

class `IRevenueService$$AxisBinder` : AxisProvider<IRevenueService> {
    override fun buildAxisPoint(clazz: Class<IRevenueService>?): IRevenueService = RevenueServiceStandIn()
}
