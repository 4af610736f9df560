package com.dorvarex.girgir.ktv

import tv.athena.core.axis.AxisProvider

class `IKtvService$$AxisBinder` : AxisProvider<IKtvService> {
    override fun buildAxisPoint(clazz: Class<IKtvService>): IKtvService {
        return KtvServiceImpl()
    }
}
