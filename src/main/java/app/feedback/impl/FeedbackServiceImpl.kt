/*
 * Implements the feedback service by delegating. init goes to FeedbackManager.initialize, and each
 * log-upload feedback request goes to FeedbackManager.flushLog after one info log line.
 */
package app.feedback.impl

import android.app.Application
import app.log.LogFacade
import tv.athena.annotation.ServiceRegister
import tv.athena.feedback.api.FeedbackData
import tv.athena.feedback.api.IFeedbackService

@ServiceRegister(serviceInterface = IFeedbackService::class)
class FeedbackServiceImpl : IFeedbackService {

    override fun sendNewLogUploadFeedback(data: FeedbackData) {
        LogFacade.info("FeedbackService", "version: 1.2.33-acme")
        FeedbackManager.flushLog(data)
    }

    override fun init(application: Application) {
        FeedbackManager.initialize(application)
    }
}
