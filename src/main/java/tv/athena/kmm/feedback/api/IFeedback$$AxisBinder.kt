/*
 * Supplies IFeedback as a new FeedbackImpl each time buildAxisPoint is called.
 */
package tv.athena.kmm.feedback.api

import tv.athena.core.axis.AxisProvider
import tv.athena.kmm.feedback.impl.FeedbackImpl

class `IFeedback$$AxisBinder` : AxisProvider<IFeedback> {
    override fun buildAxisPoint(clazz: Class<IFeedback>): IFeedback {
        return FeedbackImpl()
    }
}
