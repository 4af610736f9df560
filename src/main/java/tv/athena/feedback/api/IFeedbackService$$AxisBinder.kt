/*
 * Axis binder for IFeedbackService: each call builds a new FeedbackServiceImpl and ignores the
 * requested class.
 */
package tv.athena.feedback.api

import app.feedback.impl.FeedbackServiceImpl
import tv.athena.core.axis.AxisProvider

class `IFeedbackService$$AxisBinder` : AxisProvider<IFeedbackService> {
    override fun buildAxisPoint(clazz: Class<IFeedbackService>): IFeedbackService {
        return FeedbackServiceImpl()
    }
}
