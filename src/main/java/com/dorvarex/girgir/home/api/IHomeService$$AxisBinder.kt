package com.dorvarex.girgir.home.api

import com.dorvarex.girgir.home.impl.HomeServiceImpl
import tv.athena.core.axis.AxisProvider

/**
 * Bind the interface to the implementation (the fuller copy, home/impl/HomeServiceImpl)
 */
class `IHomeService$$AxisBinder` : AxisProvider<IHomeService> {
    override fun buildAxisPoint(clazz: Class<IHomeService>?): IHomeService = HomeServiceImpl()
}
