package com.dorvarex.girgir.orderreview

import tv.athena.core.axis.AxisProvider

class `IOrderPunish$$AxisBinder` : AxisProvider<IOrderPunish> {
    override fun buildAxisPoint(clazz: Class<IOrderPunish>?): IOrderPunish = OrderPunishImpl()
}
