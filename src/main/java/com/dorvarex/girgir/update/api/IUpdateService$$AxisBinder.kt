/*
 * Builds the IUpdateService that an Axis lookup returns: a new UpdateServiceProxy on each build.
 */
package com.dorvarex.girgir.update.api

import com.dorvarex.girgir.update.UpdateServiceProxy
import tv.athena.core.axis.AxisProvider

class `IUpdateService$$AxisBinder` : AxisProvider<IUpdateService> {
    override fun buildAxisPoint(clazz: Class<IUpdateService>): IUpdateService {
        return UpdateServiceProxy()
    }
}
