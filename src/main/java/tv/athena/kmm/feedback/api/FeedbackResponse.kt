package tv.athena.kmm.feedback.api

/** The feedback server's answer: code 0 is taken; [url] is where the uploaded logs are kept. */
data class FeedbackResponse(val code: Int, val message: String, val url: String?)
