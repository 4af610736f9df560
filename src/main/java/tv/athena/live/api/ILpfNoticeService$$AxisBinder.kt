/*
 * Supplies ILpfNoticeService as a new LpfNoticeServiceImpl each time buildAxisPoint is called.
 */
package tv.athena.live.api

import tv.athena.core.axis.AxisProvider
import tv.athena.live.serviceimpl.LpfNoticeServiceImpl

class `ILpfNoticeService$$AxisBinder` : AxisProvider<ILpfNoticeService> {
    override fun buildAxisPoint(clazz: Class<ILpfNoticeService>): ILpfNoticeService {
        return LpfNoticeServiceImpl()
    }
}
