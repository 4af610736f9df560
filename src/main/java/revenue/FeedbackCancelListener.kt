/*
 * Dialog cancel listener that asks the ServiceHub feedback log service to call toFeedback with the
 * stored activity and the value 2.
 */
package revenue

import android.app.Activity
import axis.ServiceHub
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.feedback.IFeedbackLogService

class FeedbackCancelListener : CommonDialog.Builder.OnCancelListener {
    /**
     * Must be assigned before onCancel runs, or reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var activity: Activity

    override fun onCancel() {
        ServiceHub.getService(IFeedbackLogService::class.java)?.toFeedback(activity, 2)
    }
}
