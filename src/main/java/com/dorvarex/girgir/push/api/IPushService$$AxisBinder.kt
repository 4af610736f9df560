/*
 * Lets the axis lookup for IPushService build a new PushServiceImpl on each buildAxisPoint call.
 */
package com.dorvarex.girgir.push.api

import com.dorvarex.girgir.push.impl.PushServiceImpl
import tv.athena.core.axis.AxisProvider

/**
 * Bind the interface to the implementation
 */
class `IPushService$$AxisBinder` : AxisProvider<IPushService> {
    override fun buildAxisPoint(clazz: Class<IPushService>?): IPushService = PushServiceImpl()
}
