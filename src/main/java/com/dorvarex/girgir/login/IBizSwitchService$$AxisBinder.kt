/*
 * An Axis provider for IBizSwitchService: each buildAxisPoint call returns a new
 * BizSwitchServiceImpl.
 */
package com.dorvarex.girgir.login

import com.dorvarex.girgir.login.impl.BizSwitchServiceImpl
import tv.athena.core.axis.AxisProvider

class `IBizSwitchService$$AxisBinder` : AxisProvider<IBizSwitchService> {
    override fun buildAxisPoint(clazz: Class<IBizSwitchService>?): IBizSwitchService = BizSwitchServiceImpl()
}
