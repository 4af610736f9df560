/*
 * Axis provider for the personal service interface.
 */
package com.dorvarex.girgir.personal.api

import com.dorvarex.girgir.personal.impl.PersonalServiceImpl
import tv.athena.core.axis.AxisProvider

/**
 * Supplies PersonalServiceImpl as the IPersonalService implementation.
 */
class `IPersonalService$$AxisBinder` : AxisProvider<IPersonalService> {
    /**
     * Each call builds a new PersonalServiceImpl, which has no instance fields.
     */
    override fun buildAxisPoint(clazz: Class<IPersonalService>): IPersonalService {
        return PersonalServiceImpl()
    }
}
