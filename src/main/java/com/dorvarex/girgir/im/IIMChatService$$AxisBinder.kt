/*
 * buildAxisPoint ignores the class passed in and constructs a new IMChatServiceImpl on every call.
 */
package com.dorvarex.girgir.im

import com.dorvarex.girgir.im.impl.IMChatServiceImpl

import tv.athena.core.axis.AxisProvider

class `IIMChatService$$AxisBinder` : AxisProvider<IIMChatService> {

    override fun buildAxisPoint(clazz: Class<IIMChatService>): IIMChatService {
        return IMChatServiceImpl()
    }

}
