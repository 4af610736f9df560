/*
 * Builds the IFollowService for the axis lookup: each buildAxisPoint call constructs a new
 * FollowServiceImpl and ignores the class argument.
 */
package com.dorvarex.girgir.profile.api

import com.dorvarex.girgir.impl.FollowServiceImpl
import tv.athena.core.axis.AxisProvider

/**
 * Supplies FollowServiceImpl as the IFollowService implementation.
 */
class `IFollowService$$AxisBinder` : AxisProvider<IFollowService> {
    override fun buildAxisPoint(clazz: Class<IFollowService>): IFollowService {
        return FollowServiceImpl()
    }
}
