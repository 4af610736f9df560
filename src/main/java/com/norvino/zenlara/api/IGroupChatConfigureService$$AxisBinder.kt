/*
 * Supplies IGroupChatConfigureService to the Axis lookup: each buildAxisPoint call builds a new
 * GroupChatConfigureServiceImpl and ignores its class argument.
 */
package com.norvino.zenlara.api

import com.norvino.zenlara.GroupChatConfigureServiceImpl
import tv.athena.core.axis.AxisProvider

class `IGroupChatConfigureService$$AxisBinder` : AxisProvider<IGroupChatConfigureService> {
    override fun buildAxisPoint(clazz: Class<IGroupChatConfigureService>?): IGroupChatConfigureService =
        GroupChatConfigureServiceImpl()
}
