/*
 * Gives Axis the ITryCatchCreashService implementation: each buildAxisPoint call returns a new
 * TryCatchServiceImpl and ignores the class argument.
 */
package com.dorvarex.girgir.framework.crash

import app.crash.TryCatchServiceImpl
import tv.athena.core.axis.AxisProvider

/**
 * Bind the interface to the implementation
 */
class `ITryCatchCreashService$$AxisBinder` : AxisProvider<ITryCatchCreashService> {
    override fun buildAxisPoint(clazz: Class<ITryCatchCreashService>?): ITryCatchCreashService = TryCatchServiceImpl()
}
