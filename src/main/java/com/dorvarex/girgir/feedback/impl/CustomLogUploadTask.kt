/*
 * Runs one log upload. uploadLog reports the start on the main thread, then on an IO coroutine
 * zips the logs, sends the zip, deletes it and registers the returned url with the server. finish
 * posts the outcome back to the listener on the main thread. The temp folder and the zip both live
 * under the cache's feedback folder.
 */
package com.dorvarex.girgir.feedback.impl

import android.os.Handler
import android.os.Looper
import app.log.LogFacade
import auth.UserSession
import com.dorvarex.girgir.feedback.IFeedbackLogService
import com.dorvarex.girgir.framework.util.AppManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import tv.athena.core.axis.Axis
import tv.athena.feedback.api.FeedbackData
import tv.athena.feedback.api.FeedbackData.FeedbackStatusListener.FailReason
import tv.athena.kmm.feedback.api.FeedbackRequest
import tv.athena.kmm.feedback.api.IFeedback
import java.io.File

/**
 * Packs the app's logs (the log folder and the report's own log files, by size and date, see
 * CustomLogUploadUtil), sends them with the report (IFeedback) and tells the server where they are
 * (IFeedbackLogService.feedLogReportReq); the report's listener hears how it went, on the main thread.
 */
class CustomLogUploadTask(
    private val uploadType: Int,
    private val feedbackData: FeedbackData,
    private val dateStart: String?,
    private val dateEnd: String?
) {
    private val tag = "CustomLogUploadTask"
    /**
     * Listener callbacks are posted through this handler because the upload itself runs on
     * Dispatchers.IO.
     */
    private val main = Handler(Looper.getMainLooper())

    fun uploadLog() {
        main.post { feedbackData.statusListener?.onSubmitting() }
        // The returned Job is not kept, so the upload runs to its end even when the screen that
        // started it has gone.
        GlobalScope.launch(Dispatchers.IO) {
            val cacheDir = File(AppManager.getAppContext().cacheDir, "feedback")
            val tempDir = File(cacheDir, "temp")
            // A missing log folder counts as empty, and the report's own files come after the
            // folder's files.
            val logs = (AppManager.logDir?.listFiles() ?: emptyArray<File>()) + feedbackData.logFiles
            val zipPath = CustomLogUploadUtil.collectLogBySize(tempDir.absolutePath, logs, cacheDir.absolutePath, dateStart, dateEnd)
            // The temp folder is removed whether or not a zip was made, and a null path (no log
            // chosen by size and date) ends the task with NO_LOG.
            tempDir.deleteRecursively()
            if (zipPath == null) {
                finish(FailReason.NO_LOG)
                return@launch
            }
            // A thrown send or a missing IFeedback service gives a null response, which finish
            // reports as NETWORK_ERROR; a response with a nonzero code or no url is reported as
            // UPLOAD_FAILED.
            val response = runCatching {
                Axis.getService(IFeedback::class.java)?.sendFeedback(FeedbackRequest(feedbackData.guid, feedbackData.appId,
                    feedbackData.feedbackMsg, feedbackData.title, feedbackData.extraInfo, feedbackData.hdid,
                    feedbackData.version, zipPath))
            }.onFailure { LogFacade.errorMessage(tag, "upload $zipPath failed: $it") }.getOrNull()
            // The zip is deleted after every send attempt, whatever the outcome.
            File(zipPath).delete()
            val url = response?.url
            if (response?.code != 0 || url == null) {
                finish(if (response == null) FailReason.NETWORK_ERROR else FailReason.UPLOAD_FAILED)
                return@launch
            }
            LogFacade.info(tag, "uploaded type $uploadType to $url")
            // No callback is passed, so the server's answer to this registration does not change
            // the result, and the listener hears success once the zip is uploaded.
            Axis.getService(IFeedbackLogService::class.java)?.feedLogReportReq(UserSession.currentAccount().userId,
                uploadType, feedbackData.title.orEmpty(), feedbackData.feedbackMsg, url, null)
            finish(null)
        }
    }

    /**
     * A null failReason means success. The listener first gets onSubmitFinished with the success
     * flag, then either onComplete or onFailure.
     */
    private fun finish(failReason: FailReason?) {
        main.post {
            feedbackData.statusListener?.run {
                onSubmitFinished(failReason == null)
                if (failReason == null) onComplete() else onFailure(failReason)
            }
        }
    }
}
