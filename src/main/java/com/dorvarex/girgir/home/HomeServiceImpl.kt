/*
 * Implements the home module's service: it opens and controls the main screen, reads the HOME
 * config to decide which tabs and features show, lets the user into video matching only after a
 * balance check, and reacts to pushed protocol messages. On construction it builds a map from tab
 * name to page index using the live and dynamic flags, and registers itself on SlyBus. toHome
 * later uses that map to turn a tab name into a page index. Three message handlers each filter a
 * ServiceSimpleProtocolInfo by name and sender, parse its payload, then either update a LiveData
 * or show a dialog on the current activity. The cancel button of the freeze dialog sends an
 * unfreeze request through ProtocolService and shows a toast with the outcome.
 */
package com.dorvarex.girgir.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.duowan.voice.videochat.api.IVideoChatService
import com.girgir.proto.nano.GirgirLiveplay
import com.girgir.proto.nano.GirgirNotice
import com.girgir.proto.nano.GirgirRevenue
import com.girgir.proto.nano.GirgirVip
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.commonresource.util.ResourceValues
import com.dorvarex.girgir.commonresource.widget.ConfessionGiftScrollBar
import com.dorvarex.girgir.feedback.IFeedbackLogService
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.framework.util.ActivityTracker
import com.dorvarex.girgir.framework.util.BooleanUtil
import com.dorvarex.girgir.framework.util.ResourceUtil
import com.dorvarex.girgir.framework.util.StartupTracer
import com.dorvarex.girgir.framework.util.ToastUtil
import com.dorvarex.girgir.framework.util.ToastUtil2
import com.dorvarex.girgir.framework.widget.dialog.LoadingDialogUtils
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.home.accost.OneKeyAccostDialog
import com.dorvarex.girgir.home.api.HomeTabNames
import com.dorvarex.girgir.home.api.IHomeService
import com.dorvarex.girgir.home.batchhello.BatchHelloDialog
import com.dorvarex.girgir.home.bean.ConfigInfo
import com.dorvarex.girgir.home.bean.FreeVipInfo
import com.dorvarex.girgir.home.data.config.HomeConfigBean
import com.dorvarex.girgir.home.data.source.HomeDataSource
import com.dorvarex.girgir.home.event.VCInviteDialogEvent
import com.dorvarex.girgir.home.im.IMPageStatus
import com.dorvarex.girgir.home.page.home.ConfessionGiftManager
import com.dorvarex.girgir.home.videomatch.VideoMatchActivity
import com.dorvarex.girgir.revenue.api.charge.IPaySource
import com.dorvarex.girgir.revenue.api.charge.IPayUIService
import com.dorvarex.girgir.service.request.ProtocolService
import com.dorvarex.girgir.service.request.ProtocolRequest

import kotlin.TypeCastException

import tv.athena.annotation.MessageBinding
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.Axis
import tv.athena.core.sly.SlyBus
import tv.athena.klog.api.Logger
import tv.athena.service.api.MessageResponse
import tv.athena.service.api.ServiceFailResult
import tv.athena.service.api.Svc

/**
 * The annotation binds this class to IHomeService for service registration.
 */
@ServiceRegister(serviceInterface = IHomeService::class)
class HomeServiceImpl : IHomeService {

    /**
     * Maps HomeTabNames values to page positions. It is filled once in init, so HOME config
     * changes after construction do not renumber the tabs.
     */
    private val tabIndexMap = mutableMapOf<String, Int>()

    /**
     * Sender that freeze notices must come from; also set as the source of the unfreeze request.
     */
    private val revenueSource = "girgirRevenue"

    /**
     * Request key used when sending the unfreeze request.
     */
    private val unfreezeKey = "userUnfreezeAccount"

    private val freezeNoticeKey = "freezeAccountNotice"

    /**
     * Init blocks and property initializers run in declaration order, so the tab map reflects the
     * HOME config present at construction. Registering on SlyBus is what lets the message-bound
     * handlers below receive protocol messages.
     */
    init {
        initTabIndexMap()
        SlyBus.register(this)
    }

    /**
     * Holds the latest free-VIP award set by onRegisterAwardVipEvent. getFreeVipLiveData returns
     * this same instance.
     */
    private val freeVipLiveData = MutableLiveData<FreeVipInfo>()

    /**
     * Home is always 0, and the other tabs are numbered in the order live, dynamic, message, mine,
     * skipping any that are disabled. For example, with live off and dynamic on: home 0, dynamic
     * 1, message 2, mine 3. With both off: message 1, mine 2.
     */
    private fun initTabIndexMap() {
        val showLiveTab = showLiveTab()
        val showDynamicFunc = showDynamicFunc()
        tabIndexMap[HomeTabNames.home()] = 0
        if (showLiveTab && showDynamicFunc) {
            tabIndexMap[HomeTabNames.live()] = 1
            tabIndexMap[HomeTabNames.dynamic()] = 2
            tabIndexMap[HomeTabNames.message()] = 3
            tabIndexMap[HomeTabNames.mine()] = 4
        } else {
            if (showLiveTab) {
                tabIndexMap[HomeTabNames.live()] = 1
                tabIndexMap[HomeTabNames.message()] = 2
                tabIndexMap[HomeTabNames.mine()] = 3
            } else {
                if (showDynamicFunc) {
                    tabIndexMap[HomeTabNames.dynamic()] = 1
                    tabIndexMap[HomeTabNames.message()] = 2
                    tabIndexMap[HomeTabNames.mine()] = 3
                } else {
                    tabIndexMap[HomeTabNames.message()] = 1
                    tabIndexMap[HomeTabNames.mine()] = 2
                }
            }
        }
    }

    /**
     * Passes the callback and forceUpdate straight to ConfigInfoHelper.
     */
    override fun getGetConfigInfos(dataCallback: ((ConfigInfo?) -> Unit)?, forceUpdate: Boolean) {
        ConfigInfoHelper.getConfigInfos(dataCallback, forceUpdate)
    }

    override fun toHome(act: Activity, fromRegister: Boolean?, toTabName: String?, subTab: Int?,inviteEvent: VCInviteDialogEvent?) {
        Logger.info("HomeServiceImpl", "toHome act: $act, fromRegister: $fromRegister, toPageIndex: $toTabName")
        // Null or unknown tab names fall back to the configured start index.
        var toPageIndex = tabIndexMap[toTabName] ?: -1
        // Both the resolved index and the raw tab name are sent, so the receiver still gets the
        // name even when it was not a key in tabIndexMap.
        act.startActivity(Intent(act, MainActivity::class.java).apply {
            putExtra("KEY_TARGET", if (toPageIndex < 0) startIndex else toPageIndex)
            putExtra("KEY_FROMREGISTER", fromRegister)
            putExtra("KEY_TARGET_TAB_NAME",toTabName)
            putExtra("KEY_TARGET_SUB_TAB",subTab)
            putExtra("KEY_1V1_ANSWER_EVENT",inviteEvent)
        })
        StartupTracer.mark("prepare toHome")
    }

    /**
     * Re-read from the HOME config on every access. It is 0, the home tab, when that config is
     * absent.
     */
    private val startIndex : Int
        get() {
            val homeConfigBean = AppConfigV2.get(AppConfigKey.HOME, HomeConfigBean::class.java)
            return homeConfigBean?.startIndex ?: 0
        }

    /**
     * Unchecked cast: passing any activity other than MainActivity throws ClassCastException.
     */
    override fun hideTabBar(act: Activity) {
        (act as MainActivity).hideTabBar()
    }

    override fun showTabBar(act: Activity) {
        (act as MainActivity).showTabBar()
    }

    override fun showStrikeUpDialog(context: Context, from: String) {
        // Returns without showing anything while the video chat service reports the user is in a
        // 1v1 function.
        if (BooleanUtil.isTrue(Axis.getService(IVideoChatService::class.java)?.isIn1v1Function())) {
            Logger.info("HomeServiceImpl", "showStrikeUpDialog() isIn1v1Activity true")
            return
        }
        // The caller's origin string reaches the dialog as its "from" argument.
        OneKeyAccostDialog().apply {
            arguments = Bundle().apply {
                putString("from", from)
            }
        }.show(context)
    }

    override fun getFreeVipLiveData(): MutableLiveData<FreeVipInfo> {
        return freeVipLiveData
    }

    override fun showBatchHelloDialog(context: Context) {
        BatchHelloDialog().show(context)
    }

    /**
     * On when HOME config exists and showDynamicFunc is zero or more, so only a negative value
     * turns it off. Unlike showLiveTab, a value of 0 counts as on here.
     */
    override fun showDynamicFunc(): Boolean {
        val homeConfigBean = AppConfigV2.get(AppConfigKey.HOME, HomeConfigBean::class.java)
        return  homeConfigBean != null && homeConfigBean.showDynamicFunc >= 0
    }

    override fun getIMTabIndex(): Int {
        return MainActivity.imTabIndex()
    }

    override fun tryEnterVideoMatch() {
        // Needs a current activity, otherwise it does nothing. A loading dialog covers the balance
        // query and is dismissed first thing in the callback, on both the success and failure
        // paths.
        ActivityTracker.current()?.let {  activity ->
            LoadingDialogUtils.show(activity)
            HomeDataSource.request { queryOne2oneUserAccountBalanceResp, costStandard ->
                LoadingDialogUtils.dismiss(activity)
                // A null response is treated as a network failure, and the match is not entered.
                if (queryOne2oneUserAccountBalanceResp == null) {
                    ToastUtil2.show(R.string.net_error)
                    return@request
                }
                // Any one of these allows entry: remaining duration of at least 1000, first-charge
                // duration of at least 1000, or a balance at least the cost price. A missing cost
                // standard gives a price of 0, so then any non-negative balance passes.
                val flag: Boolean = (queryOne2oneUserAccountBalanceResp.duration / 1000 > 0
                        || queryOne2oneUserAccountBalanceResp.firstChargeDuration / 1000 > 0
                        || queryOne2oneUserAccountBalanceResp.accountBalance >= (costStandard?.price ?: 0))
                if (!flag) {
                    // With no usable time or funds, it opens the charge dialog tagged with the
                    // video speed dating source instead of starting the match.
                    Axis.getService(IPayUIService::class.java)?.showChargeDialog(activity
                        , source = IPaySource.VIDEOSPEEDDATING)
                    return@request
                }
                // The analytics event is sent only on the path that actually starts
                // VideoMatchActivity.
                Axis.getService(IHiido::class.java)?.sendEvent("30601","0007")
                VideoMatchActivity.start(activity)
            }
        }
    }

    override fun markIMPageStatus(isShowing: Boolean) {
        IMPageStatus.setShowing(isShowing)
    }

    /**
     * Ignores the cost standard and hands the balance response, which may be null, to the
     * callback.
     */
    override fun checkUserBalance(callback : (GirgirLiveplay.QueryOne2oneUserAccountBalanceResp?) -> Unit) {
        HomeDataSource.request { balance, costStandard ->
            callback.invoke(balance)
        }
    }

    @MessageBinding
    fun onRegisterAwardVipEvent(event : Svc.ServiceSimpleProtocolInfo) {
        // Every protocol message reaches all three handlers, so this name and sender check is what
        // limits this handler to the VIP award push.
        if ("registerAwardVipUnicast" == event.name && "girgirVip" == event.sender) {
            Logger.info(TAG, "onRegisterAwardVipEvent: $event")
            var result = GirgirVip.RegisterAwardVipUnicast.parseFrom(event.payload)
            result?.let {
                // Assigning value is LiveData.setValue, which must run on the main thread.
                freeVipLiveData.value = FreeVipInfo(it.text, it.imageUrl)
            }
        }
    }

    @MessageBinding
    fun onUserIntimacyRiskNoticeUnicast(event : Svc.ServiceSimpleProtocolInfo) {
        // Acts only on the intimacy risk notice from girgirNotice and only when an activity is
        // current.
        if ("userIntimacyRiskNoticeUnicast" == event.name && "girgirNotice" == event.sender) {
            Logger.info(TAG, "onUserIntimacyRiskNoticeUnicast: $event")
            var result = GirgirNotice.UserIntimacyRiskNoticeUnicast.parseFrom(event.payload)
            result?.let {
                Logger.info(TAG, "userIntimacyRiskNoticeUnicast = ${it.targetUid}")
                ActivityTracker.current()?.let {  activity ->
                    if (TextUtils.isEmpty(result.text) || result.targetUid == 0L) {
                        Logger.info(TAG, "userIntimacyRiskNoticeUnicast data invalid. text = ${result.text}, uid = ${result.targetUid}")
                    } else {
                        CommonDialog.Builder()
                            .content(result.text)
                            .confirmText(ResourceUtil.getString(R.string.dialog_know))
                            .singleButton(true)
                            .cancelable(false)
                            .build()
                            .show(activity)
                    }
                }
            }
        }
    }

    @MessageBinding
    fun freezeAccountNotice(event : Svc.ServiceSimpleProtocolInfo) {
        // Acts only on freeze notices from the revenue sender.
        if (freezeNoticeKey == event.name && revenueSource == event.sender) {
            Logger.info(TAG, "freezeAccountNotice Event ${event.sender}")
            val result = GirgirRevenue.FreezeAccountNotice.parseFrom(event.payload)
            result?.let {
                var freezeContent = it.freezeContent
                val freezeId = it.freezeId
                Logger.info(TAG, "freezeAccountNotice freezeId: $freezeId, freezeContent: $freezeContent")
                // A freezeId of 0 is dropped before any event or dialog, because the cancel path
                // would send that id to the unfreeze request.
                if (freezeId == 0L) {
                    Logger.error(TAG, "freezeAccountNotice freezeId == 0 return")
                    return
                }
                // Empty content falls back to a default freeze message.
                if (TextUtils.isEmpty(freezeContent)) {
                    freezeContent = ResourceValues.getString(R.string.string_freeze_account_notice)
                }

                Axis.getService(IHiido::class.java)?.sendEvent("51001","0002")
                ActivityTracker.current()?.let  { activity ->
                    Logger.info(TAG, "freezeAccountNotice showDialog")
                    // The dialog cannot be dismissed by back or outside touch, so the user must
                    // pick one of its two buttons. Confirm opens customer service, and the cancel
                    // button requests an unfreeze for the captured freezeId.
                    val dialog = CommonDialog.Builder()
                        .content(freezeContent)
                        .confirmText(ResourceValues.getString(R.string.im_err_dlg_freeze_goto_cus))
                        .cancelText(ResourceValues.getString(R.string.home_unfreeze_account))
                        .dismissOnConfirm(true)
                        .cancelable(false)
                        .singleButton(false)
                        .setOnConfirmListener(object:CommonDialog.Builder.OnConfirmListener{
                            override fun onConfirm() {
                                Logger.info(TAG, "freezeAccountNotice, confirmListener")
                                openCustomerService(activity)
                            }
                        })
                        .setOnCancelListener(object:CommonDialog.Builder.OnCancelListener{
                            override fun onCancel() {
                                Logger.info(TAG, "freezeAccountNotice, OnCancelListener")
                                unfreezeAccount(freezeId)

                                Axis.getService(IHiido::class.java)?.sendEvent("51002","0002","0")
                            }
                        })
                        .canceledOnTouchOutside(false)
                        .build()
                    // A BaseActivity queues the dialog behind any others; other activities show it
                    // immediately.
                    if (activity is BaseActivity) {
                        activity.showDialogInQueue(dialog)
                    } else {
                        dialog.show(activity)
                    }
                }
            }
        }
    }

    /**
     * 点击联系客服后的处理
     */
    private fun openCustomerService(activity: Activity) {
        // Sends the same event as the cancel path, differing only in the last argument, and then
        // opens customer service through the feedback log service if it is available.
        Axis.getService(IHiido::class.java)?.sendEvent("51002","0002","1")
        val logService = Axis.getService(IFeedbackLogService::class.java)
        logService?.toKefu(activity)
    }

    /**
     * Sends a UserUnfreezeAccountReq carrying freezeId under unfreezeKey from revenueSource. A
     * transport failure and a non-zero result code both show the same failure toast; only code 0
     * shows success.
     */
    private fun unfreezeAccount(freezeId: Long) {
        Logger.info(TAG, "freezeAccountNotice unfreezeAccount $freezeId")
        val req: GirgirRevenue.UserUnfreezeAccountReq = GirgirRevenue.UserUnfreezeAccountReq()
        req.freezeId = freezeId

        val protocolService = ProtocolService
        val request = ProtocolRequest()
        request.request(req)
        request.key = unfreezeKey
        request.source = revenueSource

        protocolService.send(request, object : ProtocolService.CallBack<GirgirRevenue.UserUnfreezeAccountResp> {
            // Supplies an empty response object of the expected type to the callback machinery.
            override fun get(): GirgirRevenue.UserUnfreezeAccountResp {
                return GirgirRevenue.UserUnfreezeAccountResp()
            }

            override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
                Logger.error(TAG, "freezeAccountNotice unfreezeAccount error,errorCode = $errorCode,ex = $ex")
                ToastUtil.show(R.string.freeze_account_failed)
            }

            override fun onMessageSuccess(response: MessageResponse<GirgirRevenue.UserUnfreezeAccountResp>) {
                // The payload is cast to the response type; code 0 is the only success value.
                val result = response.payload() as GirgirRevenue.UserUnfreezeAccountResp
                if (result.code == 0) {
                    ToastUtil.show(R.string.freeze_account_success)
                    Logger.debug(TAG, "freezeAccountNotice unfreezeAccount success,result = $result")
                } else {
                    ToastUtil.show(R.string.freeze_account_failed)
                    Logger.error(TAG, "freezeAccountNotice unfreezeAccount error,errorCode = ${result.code}")
                }
            }
        })
    }

    override fun isMainActivityClass(context: Context): Boolean {
        return context is MainActivity
    }

    /**
     * Requires HOME config, the SHOW_LIVE_TAB switch, and showLiveTab above 0, so a value of 0
     * hides the live tab.
     */
    override fun showLiveTab(): Boolean {
        val homeConfigBean = AppConfigV2.get(AppConfigKey.HOME, HomeConfigBean::class.java)
        return  homeConfigBean != null && AppConfigV2.isEnabled(AppConfigKey.SHOW_LIVE_TAB) && homeConfigBean.showLiveTab > 0
    }

    // 默认关，待后台下发配置后开启
    override fun isScreenProtectionEnable(): Boolean {
        // Only the exact value 1 turns protection on; a missing config or any other value leaves
        // it off.
        val homeConfigBean = AppConfigV2.get(AppConfigKey.HOME, HomeConfigBean::class.java)
        return  homeConfigBean != null && homeConfigBean.screenProtection == 1
    }

    /**
     * Delegates to ConfessionGiftManager, which ties the observer to the given lifecycle owner.
     */
    override fun addNoticeBarObserver(attachedOwner: LifecycleOwner, observer: Observer<Boolean>) {
        ConfessionGiftManager.addObserver(attachedOwner, observer)
    }

    /**
     * Only a ConfessionGiftScrollBar is accepted, and it gets ConfessionGiftManager as its data
     * supplier. Any other view type throws TypeCastException.
     */
    override fun setConfessionGiftDataSource(targetView: View) {
        if (targetView is ConfessionGiftScrollBar) {
            targetView.setDataSupplier(ConfessionGiftManager)
        } else {
            throw(TypeCastException("setConfessionGiftDataSource target view must be HomeNoticeScrollBar!!"))
        }
    }

    companion object {
        const val TAG = "HomeServiceImpl"
    }
}
