package tv.athena.feedback.hide.logflush

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.feedback.impl.FeedbackManager
import tv.athena.core.axis.Axis
import tv.athena.klog.api.ILogService
import tv.athena.util.CurrentProcess

/**
 * The log flush between the app's processes: a flush request ([actionFlushLog]) makes each process write out
 * its logs and answer that it is done ([actionFlushFinished]), which the waiting flush task takes; a finished
 * upload ([actionUploadFinished]) ends the current task. Extras: the answering process ([extraProcessName]),
 * the asking process ([extraAskingProcessName]), the task id ([extraTaskId]).
 */
class FeedbackEventBroadcastreceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val taskId = intent.getIntExtra(extraTaskId(), 0)
        when (intent.action) {
            actionFlushLog() -> {
                Axis.getService(ILogService::class.java)?.flush()
                context.sendBroadcast(Intent(actionFlushFinished()).setPackage(context.packageName)
                    .putExtra(extraProcessName(), CurrentProcess.getName())
                    .putExtra(extraAskingProcessName(), intent.getStringExtra(extraAskingProcessName()))
                    .putExtra(extraTaskId(), taskId))
            }
            actionFlushFinished() -> FeedbackManager.currentTask?.onProcessFlushed(intent.getStringExtra(extraProcessName()), taskId)
            actionUploadFinished() -> if (FeedbackManager.currentTask?.id() == taskId) FeedbackManager.currentTask = null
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
        fun actionFlushLog(): String = ACTION_FLUSH_LOG

        @JvmStatic
        fun actionFlushFinished(): String = ACTION_FLUSH_FINISHED

        @JvmStatic
        fun actionUploadFinished(): String = ACTION_UPLOAD_FINISHED

        @JvmStatic
        fun extraProcessName(): String = EXTRA_PROCESS_NAME

        @JvmStatic
        fun extraAskingProcessName(): String = EXTRA_ASKING_PROCESS_NAME

        @JvmStatic
        fun extraTaskId(): String = EXTRA_TASK_ID
    }
}
