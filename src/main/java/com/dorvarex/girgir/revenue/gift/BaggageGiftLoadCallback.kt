/*
 * Handles the result of loading the user's package (baggage) gift list when a baggage gift message
 * is acted on. Both outcomes first hide the loading indicator on the top non-destroyed
 * BaseActivity. On failure it logs the result code, reports it, and reports a count of 0. On
 * success it looks for the gift whose propsId matches giftId. If found, it sends that gift once to
 * toUser through the IM chat service, with a BaggageMsgUnableAction for msgUuid as the completion;
 * if not, it shows a toast and marks that message unable directly.
 */
package com.dorvarex.girgir.revenue.gift

import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.hiido.api.IReportCode
import com.dorvarex.girgir.hiido.api.ReportCodeURI
import com.dorvarex.girgir.hiido.api.ReportCountName
import com.dorvarex.girgir.im.IIMChatService
import com.dorvarex.girgir.revenue.R
import com.lorranex.turnover.gift.IGiftCallback
import com.lorranex.turnover.gift.bean.LoadPackageGiftResult
import axis.ServiceHub.AxisServices
import logging.LogUtil

class BaggageGiftLoadCallback(
        private val uid: Long,
        private val giftId: Long,
        private val toUser: GirgirUser.UserInfo,
        private val msgUuid: String
) : IGiftCallback<LoadPackageGiftResult> {

    override fun onFail(resultCode: Int, error: String) {
        (AppManager.getNotDestroyedTopActivity() as? BaseActivity)?.hideLoading()
        LogUtil.info("GiftUIService", "loadBaggageGift fail,code:$resultCode,failReason:$error")
        AxisServices.getService(IReportCode::class.java)?.reportCode(ReportCodeURI.BAGGAGE_GIFT_LOAD, resultCode.toString())
        AxisServices.getService(IReportCode::class.java)?.reportMatrixCount(ReportCodeURI.REPORT_COUNT.uri, ReportCountName.PACKAGE_GIFT.countName, 0L)
    }

    override fun onSuccess(result: LoadPackageGiftResult) {
        (AppManager.getNotDestroyedTopActivity() as? BaseActivity)?.hideLoading()
        // giftId is a Long narrowed with toInt() to compare against the Int propsId; a null list
        // and a missing match both give null, so both take the else branch.
        val giftInfo = result.packageGiftList?.firstOrNull { it.propsId == giftId.toInt() }
        LogUtil.info("GiftUIService", "loadBaggageGift success,result:${result.packageGiftList?.size} $giftInfo")

        if (giftInfo != null) {
            // Falls back to the application context when no live activity is on top, so
            // sendGiftMsg always receives a non-null context.
            val context = AppManager.getNotDestroyedTopActivity() ?: AppManager.getAppContext()
            // Sends a count of 1; the BaggageMsgUnableAction marks the message unable once the
            // send reports back.
            AxisServices.getService(IIMChatService::class.java)?.sendGiftMsg(context, uid, giftId.toInt(), 1, toUser, BaggageMsgUnableAction(msgUuid))
        } else {
            // The gift is no longer in the package, so the message is shown as already sent and
            // disabled without any send.
            ToastUtils.showToastRes(R.string.baggage_gift_already_send)
            AxisServices.getService(IIMChatService::class.java)?.updateBaggageMsgUnable(msgUuid)
        }

    }
}
