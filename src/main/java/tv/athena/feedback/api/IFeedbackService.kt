package tv.athena.feedback.api

import android.app.Application

/** The feedback service: gathers this app's logs for a feedback report and uploads them. */
interface IFeedbackService {
    fun sendNewLogUploadFeedback(data: FeedbackData)

    fun init(application: Application)
}
