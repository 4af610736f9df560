/*
 * Provides ITeenagerService through AxisProvider: every buildAxisPoint call constructs a new
 * TeenagerServiceImpl and ignores the class argument.
 */
package com.dorvarex.girgir.teenager.api

import teenagerimpl.TeenagerServiceImpl
import tv.athena.core.axis.AxisProvider

class `ITeenagerService$$AxisBinder` : AxisProvider<ITeenagerService> {
    override fun buildAxisPoint(p0: Class<ITeenagerService>?): ITeenagerService {
        return TeenagerServiceImpl()
    }
}
