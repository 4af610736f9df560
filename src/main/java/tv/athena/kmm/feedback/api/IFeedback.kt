/*
 * Sends feedback, suspending until the matching response is returned.
 */
package tv.athena.kmm.feedback.api

interface IFeedback {
    suspend fun sendFeedback(request: FeedbackRequest): FeedbackResponse
}
