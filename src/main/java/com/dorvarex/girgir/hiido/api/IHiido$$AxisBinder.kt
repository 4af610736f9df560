package com.dorvarex.girgir.hiido.api

import com.dorvarex.girgir.hiido.impl.HiidoServiceImpl
import tv.athena.core.axis.AxisProvider

/**
 * Bind the interface to the implementation
 */
class `IHiido$$AxisBinder` : AxisProvider<IHiido> {
    override fun buildAxisPoint(clazz: Class<IHiido>?): IHiido = HiidoServiceImpl()
}
