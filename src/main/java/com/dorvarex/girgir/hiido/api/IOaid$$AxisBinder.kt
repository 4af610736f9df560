package com.dorvarex.girgir.hiido.api

import com.dorvarex.girgir.hiido.impl.OaidServiceImpl
import tv.athena.core.axis.AxisProvider

/**
 * Bind the interface to the implementation
 */
class `IOaid$$AxisBinder` : AxisProvider<IOaid> {
    override fun buildAxisPoint(clazz: Class<IOaid>?): IOaid = OaidServiceImpl()
}
