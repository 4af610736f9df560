package tv.athena.feedback.api

/**
 * A feedback report (log upload) handed to the feedback service. Written minimal by the IM part,
 * which needs only the type: IFeedbackLogService names it.
 */
open class FeedbackData
