/*
 * Flushes logs and then packages them through CustomLogUploadTask. When FeedbackManager is not
 * initialized, execute runs a blocking ILogService flush off the main thread and then uploads on
 * the main thread. When it is initialized, execute also broadcasts a flush request and arms a
 * forced upload after 3000 ms. Once the blocking flush finishes, it removes this process from
 * pendingLogs, which leads to an idle upload after 500 ms.
 */
package com.dorvarex.girgir.feedback.impl

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import axis.ServiceHub
import app.feedback.impl.FeedbackManager
import app.log.LogFacade
import com.dorvarex.girgir.framework.kt.defaultIfEmpty
import tv.athena.feedback.api.FeedbackData
import tv.athena.feedback.hide.logflush.FeedbackEventBroadcastreceiver
import tv.athena.klog.api.ILogService
import tv.athena.util.taskexecutor.CoroutinesTask
import tv.athena.util.CurrentProcess
import tv.athena.util.AppContextHolder
import java.util.LinkedList

class CustomLogFlushTask(
        private var uploadType: Int,
        private var feedbackData: FeedbackData,
        private val dateStart: String?,
        private val dateEnd: String?
) {

    private val tag = "LogFlushTask"
    /**
     * Identifies this instance inside the flush broadcast.
     */
    private val taskId = this.hashCode()
    private val pendingLogs = LinkedList<String>()
    /**
     * Every delayed runnable and the onResult block run on the main looper, so pendingLogs and
     * forceStarted are only touched from one thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val processName = CurrentProcess.getName()
    private val flushDelay = 500L // 触发上传的等待
    private val forceStartDelay = 3000L
    private var forceStarted = false

    // entry
    fun execute() {
        if (FeedbackManager.initialized) {
            // Fallback: if the idle path has not cancelled this within 3000 ms, the upload starts
            // anyway.
            handler.postDelayed(forceStartUploadRunnable, forceStartDelay)
            sendFlushBroadcast(AppContextHolder.appContext)
        }
        CoroutinesTask({
            LogFacade.warn(tag, "反馈前的最后一条日志")
            val mService = ServiceHub.getService(ILogService::class.java)
            mService?.flushBlocking(1000)
            LogFacade.warn(tag, "flushBlocking 完成")
        }).resultOn(CoroutinesTask.MAIN).onResult({
            LogFacade.warn(tag, "supportMultiProcessLog ${FeedbackManager.initialized}")
            if (!FeedbackManager.initialized) {
                startUpload()
            } else {
                removePendingTask(processName)
            }
        }).run()
    }

    private fun sendFlushBroadcast(context: Context) {
        // Uses the package name when the process name is empty; if both are empty, no broadcast is
        // sent.
        val pName = processName.defaultIfEmpty(context.packageName.orEmpty())
        if (pName.isNullOrEmpty()) {
            return
        }
        Intent(FeedbackEventBroadcastreceiver.actionFlushLog()).apply {
            putExtra(FeedbackEventBroadcastreceiver.extraProcessName(), pName)
            putExtra(FeedbackEventBroadcastreceiver.extraAskingProcessName(), pName)
            putExtra(FeedbackEventBroadcastreceiver.extraTaskId(), taskId)
            context.sendBroadcast(this)
        }
    }

    private fun scheduleFlush() {
        // Acts only when nothing is pending: it cancels the forced upload and restarts the 500 ms
        // idle timer, so a flush done at 800 ms leads to an upload at 1300 ms instead of 3000 ms.
        if (pendingLogs.size == 0) {
            handler.removeCallbacks(flushIfIdleTask)
            handler.removeCallbacks(forceStartUploadRunnable)
            handler.postDelayed(flushIfIdleTask, flushDelay)
        }
    }

    private val flushIfIdleTask = Runnable {
        // Does nothing if the forced upload already ran, so CustomLogUploadTask is not started
        // twice.
        if (pendingLogs.size == 0 && !forceStarted) {
            startUpload()
        }
    }

    private fun startUpload() {
        LogFacade.info(tag, "开始执行打包上传逻辑,dateStart:$dateStart dateEnd:$dateEnd")
        CustomLogUploadTask(uploadType, feedbackData, dateStart, dateEnd).uploadLog()
    }

    private fun removePendingTask(processName: String?) {
        this.pendingLogs.remove(processName)
        scheduleFlush()
    }

    private val forceStartUploadRunnable = Runnable {
        LogFacade.warn(tag, "forceStartUploadRunnable")
        // Set before uploading so a later idle task sees it and backs off.
        forceStarted = true
        startUpload()
    }
}
