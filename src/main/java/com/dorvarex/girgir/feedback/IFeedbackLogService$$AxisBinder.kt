/*
 * Supplies Axis with the IFeedbackLogService implementation: each buildAxisPoint call constructs a
 * new FeedbackLogServiceImpl and ignores the class argument.
 */
package com.dorvarex.girgir.feedback

import com.dorvarex.girgir.feedback.impl.FeedbackLogServiceImpl
import tv.athena.core.axis.AxisProvider

class `IFeedbackLogService$$AxisBinder` : AxisProvider<IFeedbackLogService> {
    override fun buildAxisPoint(clazz: Class<IFeedbackLogService>): IFeedbackLogService {
        return FeedbackLogServiceImpl()
    }
}
