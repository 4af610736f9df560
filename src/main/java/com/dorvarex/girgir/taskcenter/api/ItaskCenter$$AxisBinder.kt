/*
 * Lets Axis build the ItaskCenter service; each call of buildAxisPoint returns a new
 * TaskCenterServer.
 */
package com.dorvarex.girgir.taskcenter.api

import com.dorvarex.girgir.taskcenter.impl.TaskCenterServer
import tv.athena.core.axis.AxisProvider

class `ItaskCenter$$AxisBinder` : AxisProvider<ItaskCenter> {
    override fun buildAxisPoint(clazz: Class<ItaskCenter>): ItaskCenter {
        return TaskCenterServer()
    }
}
