/*
 * Builds a new ChannelServiceImpl each time Axis asks for an IChannelService and ignores the class
 * argument.
 */
package com.dorvarex.girgir.schemalaunch

import tv.athena.core.axis.AxisProvider

/**
 * Axis point of [IChannelService].
 */
class `IChannelService$$AxisBinder` : AxisProvider<IChannelService> {
    override fun buildAxisPoint(c: Class<IChannelService>?): IChannelService {
        return ChannelServiceImpl()
    }
}
