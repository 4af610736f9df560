package tv.athena.kmm.feedback.api

/** One feedback report to send: who, the text, and the packed logs' file ([logPath], may be none). */
data class FeedbackRequest(
    val guid: String,
    val appId: Long,
    val feedbackMsg: String,
    val title: String?,
    val extraInfo: String?,
    val hdid: String?,
    val version: String?,
    val logPath: String?
)
