/*
 * Builds the IUpdateHeaderService for the axis lookup: every buildAxisPoint call constructs a new
 * UpdateHeaderServiceImpl, whatever class is passed in.
 */
package com.dorvarex.girgir.profile.api

import com.dorvarex.girgir.impl.UpdateHeaderServiceImpl
import tv.athena.core.axis.AxisProvider

/**
 * Supplies UpdateHeaderServiceImpl as the IUpdateHeaderService implementation.
 */
class `IUpdateHeaderService$$AxisBinder` : AxisProvider<IUpdateHeaderService> {
    override fun buildAxisPoint(clazz: Class<IUpdateHeaderService>): IUpdateHeaderService {
        return UpdateHeaderServiceImpl()
    }
}
