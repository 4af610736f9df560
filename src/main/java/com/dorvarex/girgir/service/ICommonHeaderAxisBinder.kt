/*
 * Binds ICommonHeader to a new ChannelServiceImpl, built on every buildAxisPoint call, ignoring
 * its argument.
 */
package com.dorvarex.girgir.service

import app.constants.ChannelServiceImpl
import tv.athena.core.axis.AxisProvider

class `ICommonHeader$$AxisBinder` : AxisProvider<ICommonHeader> {
    override fun buildAxisPoint(c: Class<ICommonHeader>): ICommonHeader = ChannelServiceImpl()
}
