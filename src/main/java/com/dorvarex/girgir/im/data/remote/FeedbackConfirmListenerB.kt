package com.dorvarex.girgir.im.data.remote

import android.app.Activity
import axis.ServiceHub.AxisServices
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.feedback.IFeedbackLogService

/**
 * @see [com.dorvarex.girgir.commonresource.dialog.CommonDialog.Builder.OnConfirmListener]
 * 去联系客服
 *
 */
class FeedbackConfirmListenerB(
    private val activity: Activity,
    private val err: com.syroren.im.Error
) :
    CommonDialog.Builder.OnConfirmListener {

    /**
     * Same as variant A: err.code becomes errCode, and a missing service makes this a no-op.
     */
    override fun onConfirm() {
        AxisServices.getService(IFeedbackLogService::class.java)
            ?.toKefu2(activity, errCode = err.code)
    }
}
