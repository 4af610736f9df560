/*
 * Coordinates feedback log collection as a singleton. initialize registers one broadcast receiver
 * for the flush, flush-finished and upload-finished actions, and flushLog starts a new log flush
 * task for each request. The initialized flag guards only initialize, and currentTask holds the
 * most recently started task.
 */
package app.feedback.impl

import android.app.Application
import android.content.IntentFilter
import app.log.LogFacade
import tv.athena.feedback.api.FeedbackData
import tv.athena.feedback.hide.logflush.FeedbackEventBroadcastreceiver
import tv.athena.feedback.hide.logflush.LogFlushTask

object FeedbackManager {
    const val TAG = "FeedbackImpl"
    var initialized = false
        private set
    var currentTask: LogFlushTask? = null
    /**
     * 初始化检测，以及防止重复注册广播
     * @param application
     */
    fun initialize(application: Application) {
        // The flag is set before registering, so a second initialize call skips registration.
        if (!initialized) {
            initialized = true
            registerReceiver(application)
        }
    }

    /**
     * 收集日志，如果已有任务则记录其被放弃，再启动新的任务
     * @param taskData
     */
    fun flushLog(taskData: FeedbackData) {
        val task = currentTask
        if (task != null) {
            LogFacade.i(
                task.tag(),
                "currentLogFlushTask id " + currentTask?.id() + " is abandoned"
            )
        }
        // The new task is stored in currentTask before start runs, so the field already refers to
        // it while it begins.
        LogFlushTask(taskData).also { currentTask = it }.start()
    }

    /**
     * 注册广播
     * @param application
     */
    fun registerReceiver(application: Application) {
        val intentFilter = IntentFilter()
        intentFilter.addAction(FeedbackEventBroadcastreceiver.actionFlushLog())
        intentFilter.addAction(FeedbackEventBroadcastreceiver.actionFlushFinished())
        intentFilter.addAction(FeedbackEventBroadcastreceiver.actionUploadFinished())
        application.registerReceiver(FeedbackEventBroadcastreceiver(), intentFilter)
    }
}
