// Stand-in for the athena feedback SDK (tv.athena.feedback.api): the data of a log-upload
// feedback. Only its name is needed here (IFeedbackLogService); its fields come with the feedback
// part.
package tv.athena.feedback.api

class FeedbackData
