package tv.athena.service.api

import tv.athena.core.axis.AxisProvider

/** Axis hands out the one service layer, [Svc]. */
class `ISvcService$$AxisBinder` : AxisProvider<ISvcService> {
    override fun buildAxisPoint(clazz: Class<ISvcService>?): ISvcService = Svc
}
