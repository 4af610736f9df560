/*
 * Gives the axis lookup of IRPCService a new RPCServiceImpl on every build.
 */
package com.dorvarex.girgir.service

import tv.athena.core.axis.AxisProvider

class `IRPCService$$AxisBinder` : AxisProvider<IRPCService> {
    override fun buildAxisPoint(clazz: Class<IRPCService>?): IRPCService = RPCServiceImpl()
}
