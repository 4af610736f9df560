/*
 * Runs one feedback upload. It broadcasts a log-flush request to the app's processes, then uploads
 * when this process answers or when FLUSH_TIMEOUT passes, whichever comes first.
 * FeedbackEventBroadcastreceiver routes the flush answers into onProcessFlushed, and it clears
 * FeedbackManager.currentTask when the upload-finished broadcast carries this task's id. The
 * upload zips the report's existing log files into the cache directory, sends them through
 * IFeedback on the IO dispatcher, deletes the zip and tells the status listener the outcome.
 */
package tv.athena.feedback.hide.logflush

import android.content.Intent
import android.os.Handler
import android.os.Looper
import app.log.LogFacade
import compress.LogCompressor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import tv.athena.core.axis.Axis
import tv.athena.feedback.api.FeedbackData
import tv.athena.feedback.api.FeedbackData.FeedbackStatusListener.FailReason
import tv.athena.kmm.feedback.api.FeedbackRequest
import tv.athena.kmm.feedback.api.IFeedback
import tv.athena.util.CurrentProcess
import tv.athena.util.AppContextHolder
import java.io.File

/**
 * One feedback upload ([tag]: its log tag, [id]: its id, [start]): asks the processes to write out their
 * logs, waits for this process's answer (at most [FLUSH_TIMEOUT] ms), then packs the report's log files
 * and sends them with the report (IFeedback), telling the report's listener how it went.
 */
class LogFlushTask(private val data: FeedbackData) {

    /**
     * The identity hash serves as the task id carried by every broadcast, so flush answers and the
     * finish signal can be matched to this task.
     */
    private val id = hashCode()
    /**
     * Uses the main looper, so the timeout fallback runs on the main thread; upload then moves the
     * real work onto the IO dispatcher.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var uploading = false
    private val timeout = Runnable { upload() }

    fun tag(): String = TAG

    fun id(): Int = id

    fun start() {
        val context = AppContextHolder.appContext
        data.statusListener?.onSubmitting()
        // The timeout is armed before the broadcast goes out, so if no answer arrives within 3000
        // ms the upload still runs with whatever logs exist.
        handler.postDelayed(timeout, FLUSH_TIMEOUT)
        context.sendBroadcast(Intent(FeedbackEventBroadcastreceiver.actionFlushLog()).setPackage(context.packageName)
            .putExtra(FeedbackEventBroadcastreceiver.extraProcessName(), CurrentProcess.getName())
            .putExtra(FeedbackEventBroadcastreceiver.extraAskingProcessName(), CurrentProcess.getName())
            .putExtra(FeedbackEventBroadcastreceiver.extraTaskId(), id))
    }

    /** A process has written out its logs for the task [taskId]; this process's answer starts the upload. */
    fun onProcessFlushed(processName: String?, taskId: Int) {
        // Answers from other processes or for other tasks are ignored; only this process's own
        // flush answer cancels the timeout.
        if (taskId == id && processName == CurrentProcess.getName()) {
            handler.removeCallbacks(timeout)
            upload()
        }
    }

    @Synchronized
    private fun upload() {
        // The flag is set under the lock on first entry and never cleared, so when the timeout and
        // the flush answer race, only one upload starts.
        if (uploading) return
        uploading = true
        GlobalScope.launch(Dispatchers.IO) {
            val context = AppContextHolder.appContext
            // Missing paths and directories are dropped; for example, three listed files of which
            // one was deleted leave two to pack.
            val files = data.logFiles.filter { it.isFile }
            val zip = if (files.isEmpty()) null else File(context.cacheDir, "feedback").let {
                it.mkdirs()
                LogCompressor.getInstance().compressFiles(files, 0, it.absolutePath).second
            }
            // No zip means no send. A thrown send is logged and treated like a missing answer, and
            // a missing IFeedback service also gives null.
            val response = if (zip == null) null else runCatching {
                Axis.getService(IFeedback::class.java)?.sendFeedback(FeedbackRequest(data.guid, data.appId, data.feedbackMsg,
                    data.title, data.extraInfo, data.hdid, data.version, zip))
            }.onFailure { LogFacade.errorMessage(TAG, "task $id upload failed: $it") }.getOrNull()
            zip?.let { File(it).delete() }
            // Only response code 0 counts as success; a null response counts as failure.
            val ok = response?.code == 0
            LogFacade.info(TAG, "task $id uploaded: $ok ${response?.url}")
            data.statusListener?.run {
                onSubmitFinished(ok)
                if (ok) onComplete() else onFailure(if (zip == null) FailReason.NO_LOG else FailReason.UPLOAD_FAILED)
            }
            // Sent whether the upload succeeded or failed, so the receiver can clear
            // FeedbackManager.currentTask for this id.
            context.sendBroadcast(Intent(FeedbackEventBroadcastreceiver.actionUploadFinished()).setPackage(context.packageName)
                .putExtra(FeedbackEventBroadcastreceiver.extraTaskId(), id))
        }
    }

    companion object {
        private const val TAG = "LogFlushTask"
        /**
         * Milliseconds to wait for this process's flush answer before uploading anyway.
         */
        const val FLUSH_TIMEOUT = 3000L
    }
}
