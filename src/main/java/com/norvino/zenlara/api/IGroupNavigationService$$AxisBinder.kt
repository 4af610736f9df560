/*
 * Supplies IGroupNavigationService to the Axis lookup: each buildAxisPoint call builds a new
 * GroupNavigationServiceImpl and ignores clazz.
 */
package com.norvino.zenlara.api

import com.norvino.zenlara.GroupNavigationServiceImpl
import tv.athena.core.axis.AxisProvider

class `IGroupNavigationService$$AxisBinder` : AxisProvider<IGroupNavigationService> {
    override fun buildAxisPoint(clazz: Class<IGroupNavigationService>?): IGroupNavigationService =
        GroupNavigationServiceImpl()
}
