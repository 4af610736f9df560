package com.dorvarex.girgir.schemalaunch

import tv.athena.core.axis.AxisProvider

/**
 * Bind the interface to the implementation
 */
class `IUriService$$AxisBinder` : AxisProvider<IUriService> {
    override fun buildAxisPoint(clazz: Class<IUriService>?): IUriService = UriServiceImpl()
}
