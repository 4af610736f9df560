/*
 * Provides the shared base for quick-reply topic pages. A view model can be passed in at
 * construction and is kept in a mutable field. It decides whether a topic type may be used and
 * starts the membership purchase flow, reporting how it ends. Subclasses must name their topic
 * type and may override the lazy visibility and refresh hooks, which do nothing by default.
 */
package com.dorvarex.girgir.im.ui.chat.keyboard.topic.quick

import android.app.Activity
import app.axis.AxisServices
import app.log.LogFacade
import com.dorvarex.girgir.framework.platform.AbsBaseFragment
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.hiido.api.IReportCode
import com.dorvarex.girgir.hiido.api.ReportCodeURI
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.revenue.api.charge.ChargeSource
import com.dorvarex.girgir.revenue.api.charge.IPayDiffService
import com.lorranex.turnover.pay.base.IPayCallback
import com.lorranex.turnover.pay.base.bean.PayCallBackBean
import com.lorranex.turnover.pay.base.bean.PurchaseStatus

abstract class BaseTopicFragment(v : QuickReplyViewModelV2? = null) : AbsBaseFragment() {

    var viewModel : QuickReplyViewModelV2? = null
    /**
     * Default lambda ignores both arguments, so calling it before a caller assigns one does
     * nothing.
     */
    var stateCallback: (Boolean, Int) -> Unit = { _, _ ->}

    init {
        viewModel = v
    }

    // VIP users may use every topic; otherwise the per-type flag applies, allowed when absent.
    open fun isTopicAllowed(imTopicType: Int): Boolean {
        val userService = AxisServices.getService(IUserService::class.java)
        if (userService?.isVip() == true) {
            return true
        }
        // Falls back to true when the view model is null, its map is null, or the type has no
        // entry. Example: with map {3 to false}, type 3 gives false and type 5 gives true.
        return viewModel?.topicAuthMap?.let {
            it[imTopicType]
        } ?: true
    }

    open fun showVipDialog(activity: Activity) {
        LogFacade.info(getTags(), "showVipDialog")
        // Returns before the purchase flow starts if the activity is already finishing.
        if (activity.isFinishing) {
            LogFacade.errorMessage(getTags(), "showVipDialog Activity is finishing, return")
            return
        }
        val payService = AxisServices.getService(IPayDiffService::class.java)
        payService?.subscribeMember(
            activity,
            ChargeSource.ROOM_CHARGE,
            "7",
            object : IPayCallback<String> {
                // Start and status events are ignored; only the final success or failure is logged
                // and reported.
                override fun onPayStart() {
                }

                override fun onPayStatus(status: PurchaseStatus, bean: PayCallBackBean?) {
                }

                // Success reports a fixed code under the same URI that failure uses, so the report
                // tells outcomes apart only by the code value.
                override fun onSuccess(data: String?, bean: PayCallBackBean?) {
                    LogFacade.errorMessage(getTags(), "success: $data")
                    ToastUtils.showShortToast(AppContextHolder.getString(R.string.revenue_buyvip_success))
                    val reportService = AxisServices.getService(IReportCode::class.java)
                    reportService?.report(
                        ReportCodeURI.PAY_AND_SUBSCRIPT,
                        @Suppress("SpellCheckingInspection") "1000"
                    )
                }

                override fun onFail(code: Int, message: String?, bean: PayCallBackBean?) {
                    LogFacade.errorMessage(getTags(), "fail: code=$code, reason=$message")
                    val reportService = AxisServices.getService(IReportCode::class.java)
                    // Failure sends its numeric code as a string, so each failure reason is
                    // reported separately.
                    reportService?.report(
                        ReportCodeURI.PAY_AND_SUBSCRIPT,
                        code.toString()
                    )
                }
            })
    }

    open fun onVisibleLazy() {

    }

    open fun onInvisibleLazy() {

    }

    /**
     * Defaults to false, so a subclass must override this to ask for a refresh.
     */
    open fun needsRefresh(): Boolean {
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        // Does not call super.
    }

    abstract fun getTopicType(): Int
}
