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
class FeedbackConfirmListenerA(
    private val activity: Activity,
    private val err: com.syroren.im.Error
) :
    CommonDialog.Builder.OnConfirmListener {

    /**
     * Does nothing when getService returns null; otherwise passes err.code as errCode.
     */
    override fun onConfirm() {
        AxisServices.getService(IFeedbackLogService::class.java)
            ?.toKefu2(activity, errCode = err.code)
    }
}
