/*
 * Builds and shows two CommonDialog prompts for revenue flows, taking every text from app
 * resources. Each method first returns with a log line when the activity is finishing or
 * destroyed, so no dialog is shown over an activity that is going away.
 */
package revenue

import android.app.Activity
import axis.ServiceHub
import log.LogUtil
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.feedback.IFeedbackLogService
import com.dorvarex.girgir.revenue.R
import tv.athena.util.AppContextHolder

object RevenueDialogHelper {

    /**
     * Confirm calls the feedback service's toKefu with the activity and then runs confirmCb;
     * cancel runs only cancelCb, and both callbacks may be null.
     */
    fun showFrozenDialog(activity: Activity, confirmCb: Runnable? = null, cancelCb: Runnable? = null) {
        if (activity.isFinishing || activity.isDestroyed) {  // only check activity
            LogUtil.info("RevenueDialogHelper", "showFrozenDialog fail")
            return
        }

        CommonDialog.Builder()
            .content(AppContextHolder.appContext.getString(R.string.revenue_dongjie_tanchuang))
            .confirmText(AppContextHolder.appContext.getString(R.string.im_err_dlg_freeze_goto_cus))
            .cancel(AppContextHolder.appContext.getString(R.string.confirm))
            .confirmListener {
                ServiceHub.getService(IFeedbackLogService::class.java)?.toKefu(activity)
                // Runs even when no IFeedbackLogService is registered, because the safe call above
                // only skips toKefu.
                confirmCb?.run()
            }
            .cancelListener { cancelCb?.run() }
            .cancelable(false)
            .cancelOnTouchOutside(false)
            .build()
            .show(activity)
    }

    /**
     * Single-button notice: the cancel button is hidden and giftName fills the placeholder in the
     * content string.
     */
    fun showGiftNotEnoughDialog(activity: Activity, giftName: String) {
        if (activity.isFinishing || activity.isDestroyed) {
            LogUtil.info("RevenueDialogHelper", "showGiftNoEnough fail")
            return
        }

        CommonDialog.Builder()
            .title(AppContextHolder.appContext.getString(R.string.revenue_vip_tips_title))
            .hideCancel(true)
            .cancelOnTouchOutside(false)
            .confirmText(AppContextHolder.appContext.getString(R.string.revenue_i_know))
            .content(AppContextHolder.appContext.getString(R.string.revenue_room_liwubuzu, giftName))
            .build()
            .show(activity)
    }
}
