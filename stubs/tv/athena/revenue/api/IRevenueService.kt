// Stand-in for the athena revenue service (tv.athena.revenue): hands out the revenue SDK entry.
package tv.athena.revenue.api

import com.yy.mobile.framework.revenuesdk.IRevenue

interface IRevenueService {
    fun getRevenue(appId: Int): IRevenue
    val middleRevenue: IRevenue
}

class RevenueServiceStandIn : IRevenueService {
    private val revenues = HashMap<Int, IRevenue>()

    @Synchronized
    override fun getRevenue(appId: Int): IRevenue = revenues.getOrPut(appId) { IRevenue(appId) }

    override val middleRevenue: IRevenue get() = getRevenue(36)
}
