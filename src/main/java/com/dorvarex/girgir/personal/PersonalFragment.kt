/*
 * Implements the personal tab screen. initViews subscribes to Sly, pads the layout for the status
 * bar, takes the activity-scoped PersonalViewModel and wires the customer-service dialog.
 * setupViews depends on that view model to observe the customer-service entry. lazyLoadData
 * initialises the sub-views and watches the current user, so a uid change resets the view model.
 * Each tab selection refreshes view-model data, user info, age verification, tips, the task-center
 * tip and CustomerService. Sly messages arrive through the generated binder.
 */
package com.dorvarex.girgir.personal

import android.os.Bundle

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import auth.IdGenerator

import axis.Axis
import log.LogUtil

import com.girgir.proto.nano.GirgirUser
import com.girgir.proto.svc.revenue.nano.Revenue
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.dialog.DialogUtil
import com.dorvarex.girgir.caldetor.api.CaldeTorStatusChangedEvent
import com.dorvarex.girgir.feedback.IFeedbackLogService
import com.dorvarex.girgir.framework.platform.AbsBaseFragment
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.framework.util.BooleanUtils
import com.dorvarex.girgir.framework.util.ScreenUtils
import com.dorvarex.girgir.framework.util.StatusBarUtil
import com.dorvarex.girgir.framework.widget.clickWithEffect
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.personal.customerservice.CustomerService
import com.dorvarex.girgir.personal.viewmodel.PersonalViewModel
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.taskcenter.api.ItaskCenter

import kotlinx.android.synthetic.main.personal_fragment_me.*

import model.ConfirmState

import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly
import tv.athena.util.AppContextHolder

/**
 * 用途：
 * 用户变化后，在切换到Tab的时候刷新userInfo
 *
 * @see onUserInfoChanged 登录type等信息切换后刷新
 * @see onTabSelect 选中Tab后刷新用户信息
 */
class PersonalFragment : AbsBaseFragment() {

    companion object {
        private const val TAG = "PersonalFragment"
    }

    /**
     * Written after every non-null user info, so repeated updates with the same uid don't call
     * onUserChanged again.
     */
    private var currentUid = 0L

    /**
     * tab切换后显示该界面的时候触发
     */
    override fun onTabSelect() {
        LogUtil.info(TAG, "onTabSelect")

        val hiidoService = Axis.getService(IHiido::class.java)
        hiidoService?.sendEvent("20101", "0002", "4")

        viewModel?.onTabSelect()
        viewModel?.refreshData()
        // No callback is passed, so no code in this fragment reads the result of this request
        // directly.
        Axis.getService(IUserService::class.java)?.getUserInfo(
                IdGenerator.getCurrentUid(),
                null,
                IUserService.DataType.ALL_INFO
        )


        checkAgeVerification()

        viewModel?.refreshTips()

        // The task-center tip needs an Activity, so it is skipped when AppManager has no top
        // activity.
        val activity = AppManager.getTopActivity()
        if (activity != null) {
            val taskCenterService = Axis.getService(ItaskCenter::class.java)
            taskCenterService?.showUserInformationTipNeed(activity)
        }

        CustomerService.refresh()
    }


    /**
     * 登录type等信息切换后刷新
     * 登录会触发一次，因为本来是初始为0，然后切换为登录的uid
     */
    private fun onUserInfoChanged(userInfo: GirgirUser.UserInfo?) {
        userInfo ?: return

        if (currentUid != userInfo.uid) {
            LogUtil.info(TAG, "user changed,old ${currentUid} , new ${userInfo.uid}")
            viewModel?.onUserChanged()
        }
        currentUid = userInfo.uid
    }

    /**
     * Scoped to the activity, so fragments of the same activity share it. It stays null if
     * initViews runs without an attached activity, which is why every use is null-safe.
     */
    private var viewModel: PersonalViewModel? = null

    override fun initViews(savedInstanceState: Bundle?) {
        LogUtil.info(TAG, "BasicConfig.flavor ${AppManager.getFlavor()}")
        // Paired with Sly.unsubscribe in onDestroy rather than onDestroyView, so the message handlers can
        // run while the view is gone.
        Sly.subscribe(this)
        StatusBarUtil.fitToolbar(requireActivity(), toolbar)
        // Top padding equals the status bar height, so the content starts below the bar.
        cl_personal.setPadding(0, ScreenUtils.getStatusBarHeightFromContext(AppContextHolder.appContext), 0, 0)

        applyTopBackground()

        activity?.let {
            viewModel = ViewModelProvider(it).get(PersonalViewModel::class.java)
        }

        // The cancel button leads to customer service: onCancel logs events and calls toKefu. The
        // confirm button only logs an event.
        tv_customerService?.clickWithEffect {
            CommonDialog.Builder()
                .title(getString(R.string.customer_service_question_title))
                .content(getString(R.string.report_jump_kefu_guide_contact))
                .cancelText(
                    getString(R.string.customer_service_question_cancel),
                    ContextCompat.getColor(requireActivity(), R.color.text_1_666666)
                )
                .confirmListener(object : CommonDialog.Builder.OnConfirmListener {
                    override fun onConfirm() {
                        Axis.getService(IHiido::class.java)?.sendEvent("514027", "0001", "1", "0")
                    }
                })
                .cancelListener(object : CommonDialog.Builder.OnCancelListener {
                    override fun onCancel() {
                        Axis.getService(IHiido::class.java)?.sendEvent("514017", "0001", "5")
                        Axis.getService(IFeedbackLogService::class.java)?.toKefu(this@PersonalFragment.requireActivity())
                        Axis.getService(IHiido::class.java)?.sendEvent("514027", "0001", "1", "1")
                    }
                }).build().show(this@PersonalFragment)
            // Sent as soon as the dialog is shown, separately from the confirm and cancel events.
            Axis.getService(IHiido::class.java)?.sendEvent("514028", "0001", "1")
        }

    }

    override fun setupViews() {
        // The observer is tied to the fragment's lifecycle. If viewModel is still null at this
        // point, nothing is observed and the entry never appears.
        viewModel?.getCustomerServiceLiveData()?.observe(this,
            Observer<Revenue.QueryCustomerServiceResp> { response ->
                onCustomerServiceResp(response)
            }
        )
    }

    private fun onCustomerServiceResp(response: Revenue.QueryCustomerServiceResp) {
        LogUtil.info(TAG, "mCustomerServiceLiveData:$response")
        // This only ever shows the entry; a later response with showMyTabEntrance false doesn't
        // hide it again.
        if (response.showMyTabEntrance) {
            tv_customerService?.let { BooleanUtils.showView(it) }
            tv_customerService?.text = response.myTabEntranceText
        }
    }

    private fun applyTopBackground() {
        // Only the tcduiai flavor gets this background; other flavors keep the one from the
        // layout.
        if (AppManager.getFlavor() == "tcduiai") {
            vw_top_bg.setBackgroundResource(R.color.bg_f7f7f7)
        }
    }

    override fun getRootViewLayoutResId2(): Int {
        return R.layout.personal_fragment_me
    }

    override fun lazyLoadData(tag: String) {
        super.lazyLoadData(tag)
        // The three sub-views are initialised here on lazy load, not in initViews.
        pv_infoview.initLazy()
        pv_revenueview.initLazy()
        pv_functionview.initLazy()

        getActivity()?.let {
            Axis.getService(IUserService::class.java)?.observeCurrentUserInfo(it) { userInfo ->
                onUserInfoChanged(userInfo)
            }
        }
    }

    override fun getTags(): String = TAG

    override fun onResume() {
        super.onResume()
        LogUtil.info(TAG, "onResume")
    }

    /**
     * 检查用户年龄验证提醒
     */
    private fun checkAgeVerification() {
        if (!BooleanUtils.isTrue(viewModel?.shouldShowAgeVerify())) {
            LogUtil.info(TAG, "not the right time shot user age verify.")
            return
        }

        Axis.getService(IUserService::class.java)?.getCurrentUserInfo()?.let {
            val ageIdentificationStatus = it.ageIdentificationStatus

            // The dialog is shown, and onAgeVerifyShown called, only for ageIdentificationStatus
            // 3; any other status shows nothing.
            if (ageIdentificationStatus == 3) {
                requireActivity().let { activity ->
                    DialogUtil.showAgeVerifyDialog(
                        activity,
                        1
                    )
                    viewModel?.onAgeVerifyShown()
                }
            }
        }
    }


    @MessageBinding
    fun onShowIndexTipsClickCallback(event: ConfirmState) {
        // Declining only sets the tips LiveData to false. Confirming goes through
        // updateIndexTipsState(false) instead.
        if (!event.sure) {
            viewModel?.getShowIndexTipsLiveData()?.setValue(false)
        } else {
            viewModel?.updateIndexTipsState(false)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        Sly.unsubscribe(this)
    }

    /**
     * 真人认证状态变更通知，这里的更新状态，直接请求userinfo得到
     */
    @MessageBinding
    fun onCaldeTorStatusChange(event: CaldeTorStatusChangedEvent) {
        LogUtil.info(TAG, "onCaldeTorStatusChange ${Thread.currentThread()}")

        // This is the same full-info request as in onTabSelect, again without a callback.
        Axis.getService(IUserService::class.java)?.getUserInfo(
            IdGenerator.getCurrentUid(),
            null,
            IUserService.DataType.ALL_INFO
        )
    }
}
