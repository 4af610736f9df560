/*
 * Builds a new OrderPunishImpl each time Axis asks this provider for IOrderPunish.
 */
package com.dorvarex.girgir.orderreview

import tv.athena.core.axis.AxisProvider

/**
 * Supplies OrderPunishImpl as the IOrderPunish implementation.
 */
class `IOrderPunish$$AxisBinder` : AxisProvider<IOrderPunish> {
    override fun buildAxisPoint(clazz: Class<IOrderPunish>): IOrderPunish {
        return OrderPunishImpl()
    }
}
