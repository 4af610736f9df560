/*
 * sendFeedback builds a multipart form from a FeedbackRequest, runs it through the shared client
 * on the IO dispatcher, and reads the JSON answer into a FeedbackResponse.
 */
package tv.athena.kmm.feedback.impl

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import tv.athena.http.HttpInterceptors
import tv.athena.kmm.feedback.api.FeedbackRequest
import tv.athena.kmm.feedback.api.FeedbackResponse
import tv.athena.kmm.feedback.api.IFeedback
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Posts a feedback report with its packed logs (multipart) to the feedback server; the run's HTTP base
 * setting points it at this machine.
 */
class FeedbackImpl : IFeedback {

    /**
     * One client for each FeedbackImpl, reused by every report, with every call going through
     * BaseUrlRedirect; connects time out after 10 s and reads after 60 s.
     */
    private val client = OkHttpClient.Builder()
        .addInterceptor(HttpInterceptors.BaseUrlRedirect)
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .build()

    /**
     * Dispatchers.IO keeps the blocking execute() off the caller's thread; a failed call or a
     * non-2xx status reaches the caller as an IOException.
     */
    override suspend fun sendFeedback(request: FeedbackRequest): FeedbackResponse = withContext(Dispatchers.IO) {
        // Null optional fields are sent as empty parts rather than left out, so the form always
        // has the same seven fields.
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("guid", request.guid)
            .addFormDataPart("appId", request.appId.toString())
            .addFormDataPart("feedbackMsg", request.feedbackMsg)
            .addFormDataPart("title", request.title.orEmpty())
            .addFormDataPart("extraInfo", request.extraInfo.orEmpty())
            .addFormDataPart("hdid", request.hdid.orEmpty())
            .addFormDataPart("version", request.version.orEmpty())
        // The log archive is attached as a zip part named file only when logPath names an existing
        // regular file; otherwise the report goes without it.
        request.logPath?.let { File(it) }?.takeIf { it.isFile }?.let {
            body.addFormDataPart("file", it.name, RequestBody.create(MediaType.parse("application/zip"), it))
        }
        client.newCall(Request.Builder().url(FEEDBACK_URL).post(body.build()).build()).execute().use { rsp ->
            if (!rsp.isSuccessful) throw IOException("feedback answered ${rsp.code()}")
            val json = JSONObject(rsp.body()?.string().orEmpty())
            // A missing code reads as -1, so it is never taken for success (0); an empty or
            // missing url becomes null.
            FeedbackResponse(json.optInt("code", -1), json.optString("message"), json.optString("url").ifEmpty { null })
        }
    }

    companion object {
        const val FEEDBACK_URL = "https://feedback.appsite.example/feedback/upload"
    }
}
