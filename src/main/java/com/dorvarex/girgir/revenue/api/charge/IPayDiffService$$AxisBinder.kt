/*
 * Supplies IPayDiffService to the Axis service lookup; each buildAxisPoint call returns a new
 * PayDiffService and ignores clazz.
 */
package com.dorvarex.girgir.revenue.api.charge

import com.dorvarex.girgir.revenue.pay.wallet.service.PayDiffService
import tv.athena.core.axis.AxisProvider

class `IPayDiffService$$AxisBinder` : AxisProvider<IPayDiffService> {
    override fun buildAxisPoint(clazz: Class<IPayDiffService>?): IPayDiffService = PayDiffService()
}
