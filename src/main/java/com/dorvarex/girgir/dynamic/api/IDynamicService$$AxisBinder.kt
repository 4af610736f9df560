/*
 * Gives AxisProvider a new DynamicServiceImpl for IDynamicService on every call, ignoring the
 * class argument.
 */
package com.dorvarex.girgir.dynamic.api

import com.dorvarex.girgir.dynamic.DynamicServiceImpl
import tv.athena.core.axis.AxisProvider

/**
 * Bind the interface to the implementation
 */
class `IDynamicService$$AxisBinder` : AxisProvider<IDynamicService> {
    override fun buildAxisPoint(clazz: Class<IDynamicService>?): IDynamicService = DynamicServiceImpl()
}
