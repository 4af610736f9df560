package tv.athena.feedback.hide.logflush

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.feedback.impl.FeedbackManager
import tv.athena.core.axis.Axis
import tv.athena.klog.api.ILogService
import tv.athena.util.ProcessorUtils

/**
 * The log flush between the app's processes: a flush request (梤) makes each process write out its
 * logs and answer that it is done (尐), which the waiting flush task takes; a finished upload (架)
 * ends the current task. Extras: the answering process (弐), the asking process (忹), the task id (娬).
 */
class FeedbackEventBroadcastreceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val taskId = intent.getIntExtra(娬(), 0)
        when (intent.action) {
            梤() -> {
                Axis.getService(ILogService::class.java)?.flush()
                context.sendBroadcast(Intent(尐()).setPackage(context.packageName)
                    .putExtra(弐(), ProcessorUtils.getMyProcessName())
                    .putExtra(忹(), intent.getStringExtra(忹()))
                    .putExtra(娬(), taskId))
            }
            尐() -> FeedbackManager.currentTask?.onProcessFlushed(intent.getStringExtra(弐()), taskId)
            架() -> if (FeedbackManager.currentTask?.架() == taskId) FeedbackManager.currentTask = null
        }
    }

    companion object {
        private const val ACTION_FLUSH_LOG = "tv.athena.feedback.action.FLUSH_LOG"
        private const val ACTION_FLUSH_FINISHED = "tv.athena.feedback.action.FLUSH_FINISHED"
        private const val ACTION_UPLOAD_FINISHED = "tv.athena.feedback.action.UPLOAD_FINISHED"
        private const val EXTRA_PROCESS_NAME = "processName"
        private const val EXTRA_ASKING_PROCESS_NAME = "askingProcessName"
        private const val EXTRA_TASK_ID = "taskId"

        @JvmStatic
        fun 梤(): String = ACTION_FLUSH_LOG

        @JvmStatic
        fun 尐(): String = ACTION_FLUSH_FINISHED

        @JvmStatic
        fun 架(): String = ACTION_UPLOAD_FINISHED

        @JvmStatic
        fun 弐(): String = EXTRA_PROCESS_NAME

        @JvmStatic
        fun 忹(): String = EXTRA_ASKING_PROCESS_NAME

        @JvmStatic
        fun 娬(): String = EXTRA_TASK_ID
    }
}
