/*
 * Implements the home module's service. It reacts to server push messages (account freeze notices,
 * registration VIP awards, intimacy risk notices) by showing dialogs or updating live data. It
 * also routes the user into the home, quick match and video match screens after checking 1v1
 * state, balance and real-name status. Pushes arrive through the Sly subscription made in init,
 * and each @MessageBinding method filters on type and serverName. All confession-gift calls go to
 * one shared ConfessionGiftManager, and the real-name check runs on a lazily built IO scope,
 * switching to Main only to show its dialog.
 */
package com.dorvarex.girgir.home.impl

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import axis.ServiceHub
import log.LogUtil
import app.vip.FreeVipBean
import switches.FeatureSwitch
import auth.IdGenerator
import com.duowan.voice.videochat.api.IVideoChatService
import com.duowan.voice.videochat.api.LinkStatus
import com.girgir.proto.nano.GirgirLiveplay
import com.girgir.proto.nano.GirgirNotice
import com.girgir.proto.nano.GirgirRevenue
import com.girgir.proto.nano.GirgirUser
import com.girgir.proto.nano.GirgirVip
import com.dorvarex.girgir.ad.CSJMangerHolder
import com.dorvarex.girgir.certification.api.ICertificationService
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.commonresource.util.ResourceUtil
import com.dorvarex.girgir.commonresource.widget.ConfessionGiftScrollBar
import com.dorvarex.girgir.feedback.IFeedbackLogService
import com.dorvarex.girgir.framework.kt.isActivityValid
import com.dorvarex.girgir.framework.platform.BaseActivity
import androidx.fragment.app.DialogFragment
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.framework.util.BooleanUtils
import com.dorvarex.girgir.framework.util.DispatcherUtil
import com.dorvarex.girgir.framework.util.ResourceHelper
import com.dorvarex.girgir.framework.util.TimeLogUtil
import com.dorvarex.girgir.framework.util.ToastUtil
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.framework.viewmodel.SafeLiveData
import com.dorvarex.girgir.framework.widget.dialog.LoadingDialogUtil
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.home.ConfigManager
import com.dorvarex.girgir.home.HomeTabHelper
import com.dorvarex.girgir.home.MainActivity
import com.dorvarex.girgir.home.accost.OneKeyAccostDialog
import com.dorvarex.girgir.home.api.ConfessionGiftDataFilter
import com.dorvarex.girgir.home.api.IHomeService
import com.dorvarex.girgir.home.batchhello.BatchHelloDialog
import com.dorvarex.girgir.home.bean.ConfigInfo
import com.dorvarex.girgir.home.data.source.HomeRepository
import com.dorvarex.girgir.home.event.VCInviteDialogEvent
import com.dorvarex.girgir.home.exclusiverecommend.ExclusiveRecommendActivity
import com.dorvarex.girgir.home.page.home.ConfessionGiftManager
import com.dorvarex.girgir.home.partner.PartnerApplyDialogUtil
import com.dorvarex.girgir.home.quick.repo.QuickMatchRepo
import com.dorvarex.girgir.home.quick.view.QuickMatchActivity
import com.dorvarex.girgir.home.quick.view.QuickMatchRedirectActivity
import com.dorvarex.girgir.home.videomatch.VideoMatchActivity
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.revenue.api.charge.IPayUIService
import com.dorvarex.girgir.revenue.api.charge.IPaySource
import com.dorvarex.girgir.service.request.GirGirRpcService
import com.dorvarex.girgir.service.request.RpcRequest
import com.dorvarex.girgir.store.IMiscStore
import push.PushMessage
import rpc.ServiceResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import tv.athena.annotation.MessageBinding
import tv.athena.annotation.ServiceRegister
import tv.athena.core.sly.Sly
import tv.athena.service.api.ServiceFailResult

@ServiceRegister(serviceInterface = IHomeService::class)
class HomeServiceImpl : IHomeService {
    private val tag = "HomeServiceImpl"
    /**
     * The scope is built only on first use, by tryEnterVideoMatchNew. SupervisorJob keeps one
     * failed launch from cancelling the scope, so later entry attempts can still launch.
     */
    private val scopeLazy = lazy {
        CoroutineScope(Dispatchers.IO + SupervisorJob())
    }
    private val scope: CoroutineScope
        get() = scopeLazy.value

    /**
     * Shared by the freeze notice filter and the unfreeze RPC, so the notice and the unfreeze
     * request always target the same server.
     */
    private val revenueServerName = "girgirRevenue"

    private val unfreezeFunctionName   = "userUnfreezeAccount"
    private val freezeNoticeFunctionName = "freezeAccountNotice"

    /**
     * Subscribing in the constructor means an instance receives push messages as soon as it
     * exists; the binder holds it only weakly.
     */
    init {
        Sly.subscribe(this)
    }

    /**
     * Passes on only the balance response and drops the second value (the VIP price) that
     * tryEnterVideoMatch uses.
     */
    override fun checkUserBalance(
        callback: (GirgirLiveplay.QueryOne2oneUserAccountBalanceResp?) -> Unit) {
        HomeRepository.checkUserBalance { resp, _ ->
            callback(resp)
        }
    }

    /**
     * Receives every PushMessage and ignores all but revenue-server freeze notices. It shows a
     * non-cancelable dialog whose confirm button opens customer feedback and whose cancel button
     * requests an unfreeze.
     */
    @MessageBinding
    fun freezeAccountNotice(event: PushMessage) {
        if (event.type != freezeNoticeFunctionName || event.serverName != revenueServerName) {
            return
        }

        LogUtil.info(tag, "freezeAccountNotice Event ${event.serverName}")

        // Because let is inline, the return statements inside it exit freezeAccountNotice itself.
        val req = GirgirRevenue.FreezeAccountNotice.parseFrom(event.payload)
        req?.let { notice ->
            val freezeContent = notice.freezeContent
            val freezeId = notice.freezeId

            LogUtil.info(tag, "freezeAccountNotice freezeId: $freezeId, freezeContent: $freezeContent")
            // A freezeId of 0 is treated as invalid, so no dialog is shown and unfreezeAccount is
            // never asked to send it.
            if (freezeId == 0L) {
                LogUtil.errorMessage(tag, "freezeAccountNotice freezeId == 0 return")
                return
            }

            // An empty server text falls back to the local frozen-account string.
            val content =  if(TextUtils.isEmpty(freezeContent)) {
                ResourceUtil.getString(com.dorvarex.girgir.home.R.string.home_account_frozen_tips)
            } else {
                freezeContent
            }
            val hiido = ServiceHub.getService(IHiido::class.java)
            hiido?.sendEvent("51001", "0002")
            // With no top activity the notice is only logged and dropped; nothing retries it
            // later.
            AppManager.getTopActivity()?.let {
                LogUtil.info(tag, "freezeAccountNotice showDialog")
                val confirmText = ResourceUtil.getString(com.dorvarex.girgir.home.R.string.im_err_dlg_freeze_goto_cus)
                // The cancel button carries the unfreeze label, so the cancel listener performs
                // the unfreeze request rather than a plain dismiss.
                val cancelText = ResourceUtil.getString(com.dorvarex.girgir.home.R.string.home_unfreeze_account)
                val dlg = CommonDialog.Builder()
                    .content(content)
                    .confirmText(confirmText)
                    .cancel(cancelText)
                    .needNetJudge(true)
                    .cancelOnTouchOutside(false)
                    .hideCancel(false)
                    .confirmListener(object : CommonDialog.Builder.OnConfirmListener{
                        override fun onConfirm() {
                            LogUtil.info(tag, "freezeAccountNotice, confirmListener")
                            openFeedbackLog(it)
                        }

                    }).cancelListener(object : CommonDialog.Builder.OnCancelListener {
                        override fun onCancel() {
                            LogUtil.info(tag, "freezeAccountNotice, OnCancelListener")
                            unfreezeAccount(freezeId)
                            val hiido = ServiceHub.getService(IHiido::class.java)
                            hiido?.sendEvent("51002", "0002", "0")
                        }
                    }).cancelable(false)
                    .build()
                // Pages derived from BaseActivity route the dialog through showDialogInQueue; any
                // other activity shows it directly.
                if (it is BaseActivity) {
                    it.showDialogInQueue(dlg)
                } else {
                    dlg.show(it)
                }
            }
        }
    }

    /**
     * Does nothing when there is no top activity that has not been destroyed.
     */
    override fun gotoExclusiveRecommend(position: Int) {
        AppManager.getNotDestroyedTopActivity()?.let {
            ExclusiveRecommendActivity.start(it, position)
        }
    }

    /**
     * Filled by onRegisterAwardVipEvent with the award text and image URL; observers get it
     * through getFreeVipLiveData.
     */
    private val freeVipLiveData = SafeLiveData<FreeVipBean>()

    override fun getFreeVipLiveData(): MutableLiveData<FreeVipBean> = freeVipLiveData

    /**
     * 注册有优惠vip
     */
    @MessageBinding
    fun onRegisterAwardVipEvent(ev: PushMessage) {
        if (ev.type != "registerAwardVipUnicast" || ev.serverName != "girgirVip") {
            return
        }
        LogUtil.info(tag, "onRegisterAwardVipEvent: $ev")
        // A payload that parses to null ends the handler without touching the live data.
        val unicast = GirgirVip.RegisterAwardVipUnicast.parseFrom(ev.payload) ?: return
        freeVipLiveData.value = FreeVipBean(unicast.text, unicast.imageUrl)
    }

    /**
     * 各种是否亲密度有风险的提示key
     * @see GirgirNotice.UserIntimacyRiskNoticeUnicast
     */
    @MessageBinding
    fun onUserIntimacyRiskNoticeUnicast(event: PushMessage) {
        if (event.type != "userIntimacyRiskNoticeUnicast" || event.serverName != "girgirNotice") {
            return
        }
        LogUtil.info(tag, "onUserIntimacyRiskNoticeUnicast: $event")
        // An unparsable payload is dropped silently after the log line above.
        val ev = GirgirNotice.UserIntimacyRiskNoticeUnicast.parseFrom(event.payload) ?: return
        LogUtil.info(tag, "userIntimacyRiskNoticeUnicast = ${ev.targetUid}")
        val act = AppManager.getTopActivity() ?: return
        // A notice with empty text or a target uid of 0 is rejected. This is checked after the top
        // activity lookup, so a missing activity also drops it.
        if (TextUtils.isEmpty(ev.text) || ev.targetUid == 0L) {
            LogUtil.info(tag, "userIntimacyRiskNoticeUnicast data invalid. text = ${ev.text}, uid = ${ev.targetUid}")
            return
        }
        // Single-button dialog with only a confirm action and no listener.
        CommonDialog.Builder().content(ev.text).confirmText(ResourceHelper.getString(com.dorvarex.girgir.home.R.string.str_ensure))
            .hideCancel(true).cancelOnTouchOutside(false).build().show(act)
    }

    /**
     * Any view that is not a ConfessionGiftScrollBar raises TypeCastException. A valid bar pulls
     * its items from the shared confessionGiftManager.
     */
    override fun setConfessionGiftDataSource(targetView: View) {
        if(targetView !is ConfessionGiftScrollBar) {
            throw TypeCastException("setConfessionGiftDataSource target view must be HomeNoticeScrollBar!!")
        }
        targetView.setDataSupplier(confessionGiftManager)
    }

    override fun addNoticeBarObserver(attachedOwner: LifecycleOwner, observer: Observer<Boolean>){
        confessionGiftManager.addObserver(attachedOwner, observer)
    }

    override fun setConfessionDataFilter(filter: ConfessionGiftDataFilter) {
        confessionGiftManager.dataFilter = filter
    }


    /**
     * A null scope falls back to GlobalScope, so the load is then tied to no lifecycle.
     */
    override fun queryConfessionGiftMessages(scope: CoroutineScope?) {
        val useScope = scope ?: GlobalScope
        // Clearing happens synchronously before the IO load, so old messages disappear at once
        // even if loading fails.
        confessionGiftManager.clear()
        useScope.launch(Dispatchers.IO) {
            confessionGiftManager.loadMessages()
        }
    }

    /**
     * This property is initialised during construction in declaration order. It is only read from
     * methods, which run after construction. All confession methods share this one instance, so a
     * filter or clear affects every attached view.
     */
    private val confessionGiftManager = ConfessionGiftManager()

    override fun clearConfessionData() {
        confessionGiftManager.clear()
    }

    /**
     * Fire-and-forget report: both failure and success only log, and no result reaches the caller.
     */
    override fun reqCountStrikeUpUsers(uidList: List<Long>) {
        LogUtil.info(tag, "reqCountStrikeUpUsers $uidList")
        val request = GirgirNotice.CountStrikeUpUsersReq().apply {
            this.uidList = uidList.toLongArray()
        }
        val requestParam = RpcRequest<GirgirNotice.CountStrikeUpUsersReq>()
           requestParam.functionName = "countStrikeUpUsers"
           requestParam.serverName = "girgirNotice"
           requestParam.reqParam = request

        LogUtil.info(
            tag,
            "mFunctionName: ${requestParam.functionName} mServerName: ${requestParam.serverName} " +
                    "mReqParam: ${requestParam.reqParam}"
        )

        GirGirRpcService.request(requestParam, object : GirGirRpcService.CallBack<GirgirNotice.CountStrikeUpUsersResp>{
            override fun onMessageFail(errorCode: ServiceFailResult, exception: Exception?) {
                LogUtil.info(tag, "reqCountStrikeUpUsers errorCode = $errorCode")
            }
            override fun onMessageSuccess(response: ServiceResponse<GirgirNotice.CountStrikeUpUsersResp>) {
                response.data.run {
                    LogUtil.errorMessage(tag, "reqCountStrikeUpUsers success, errorCode: $code, message: $message")
                }
            }
            // Supplies an empty response instance of the expected type for the RPC layer to fill.
            override fun get() = GirgirNotice.CountStrikeUpUsersResp()
        })
    }

    override fun isMainActivityClass(context: Context): Boolean {
        return context is MainActivity
    }

    /**
     * Puts every argument into the MainActivity intent under fixed keys, with nulls kept as null
     * extras. A running 1v1 chat is then stopped or kept according to its state.
     */
    override fun toHome(
        act: Activity,
        fromRegister: Boolean?,
        mainTab: String?,
        subTab: String?,
        inviteEvent: VCInviteDialogEvent?,
        refreshAfterSelect: Boolean?,
        isFirstActivity: Boolean?,
        jumpFirstActivity: String?,
        pushLink: String?
    ) {
        LogUtil.info(
            tag, "toHome act: $act, fromRegister: $fromRegister, mainTab: $mainTab, subTab: $subTab,isFirstActivity:$isFirstActivity，" +
                    "jumpFirstActivity:$jumpFirstActivity" +
                    "pushlish :$pushLink")
        val intent = Intent(act, MainActivity::class.java).apply {
            putExtra("KEY_FROMREGISTER", fromRegister)
            putExtra("KEY_TARGET_MAIN_TAB", mainTab)
            putExtra("KEY_TARGET_SUB_TAB", subTab)
            putExtra("KEY_1V1_ANSWER_EVENT", inviteEvent)
            putExtra("KEY_REFRESH_AFTER_SELECT",refreshAfterSelect)
            putExtra("KEY_JUMP_FIRST_ACTIVITY_URL", jumpFirstActivity);
            putExtra("KEY_PUSH_URL",pushLink)
            putExtra("key_is_first_activity",isFirstActivity)

        }
        // Each lookup yields null when IVideoChatService is absent, and then neither condition
        // below holds, so nothing is stopped.
        val isIn1v1 = ServiceHub.getService(IVideoChatService::class.java)?.isIn1v1Function()
        val is1v1Minimized = ServiceHub.getService(IVideoChatService::class.java)?.is1v1Minimized()
        val currentLinkStatus = ServiceHub.getService(IVideoChatService::class.java)?.currentLinkStatus()
        LogUtil.info(tag, "toHome isIn1v1:$isIn1v1 is1v1Minimized:$is1v1Minimized currentLinkStatus:$currentLinkStatus")
        // Example: isIn1v1 = true with is1v1Minimized = false stops the chat, while is1v1Minimized
        // = true keeps the minimized chat alive. A link status of END stops it regardless of the
        // other two values.
        if ((isIn1v1 == true && is1v1Minimized == false) || (currentLinkStatus == LinkStatus.END)) {
            ServiceHub.getService(IVideoChatService::class.java)?.stop1v1ChatAndDestroyDataSource()
        }
        act.startActivity(intent)
        TimeLogUtil.logTime("prepare toHome")
    }
    /**
     * Holds the real-name dialog currently built, so showRealNameDialog can dismiss an earlier
     * one. Both of its listeners reset this to null.
     */
    private var realNameDialog: CommonDialog? = null

    override fun energyIsInMainTab(): Boolean {
        return HomeTabHelper.isEnergyInMainTab()
    }

    override fun videoIsInMainTab(): Boolean {
        return HomeTabHelper.isVideoInMainTab()
    }

    /**
     * Incremented on each tryEnterVideoMatchNew launch from the IO scope; it is only read in log
     * lines.
     */
    var enterCount = 0


    /**
     * 是否显示有关动态功能入口
     */
    override fun showDynamicFunc(): Boolean {
        // The entry shows only when at least one dynamic function is counted; a count of 0 hides
        // it.
        return HomeTabHelper.getDynamicFuncCount() > 0
    }


    override fun showAd(activity: Activity, source: String) {
        // The ad is shown only when isActivityValid reports true; a null or false result just
        // logs.
        if(BooleanUtils.isTrue(activity.isActivityValid())) {
            CSJMangerHolder.show( activity, source = source)
        } else {
            LogUtil.errorMessage(tag, "activity is not valid:$activity")
        }
    }



    override fun showStrikeUpDialog(context: Context, from : String) {
        val isIn1v1 = ServiceHub.getService(IVideoChatService::class.java)?.isIn1v1Function()
        // No accost dialog while a 1v1 chat is active; a missing service counts as not in 1v1.
        if (BooleanUtils.isTrue(isIn1v1)) {
            LogUtil.info(tag, "showStrikeUpDialog() isIn1v1Activity true")
            return
        }
        val oneKeyAccostDialog = OneKeyAccostDialog()
        val bundle = Bundle()
        // The caller's source travels to OneKeyAccostDialog in its arguments under "from".
        bundle.putString("from",from)
        oneKeyAccostDialog.arguments=bundle
        oneKeyAccostDialog.show(context)
    }
    override fun showBatchHelloDialog(context: Context) {
        BatchHelloDialog().show(context)
    }

    override fun showPartApplyDialogNeed(context: Context) {
        PartnerApplyDialogUtil.show(context)
    }

    /**
     * A loading dialog is shown on the given activity (else the top one) while the balance query runs. It is dismissed
     * before the result is checked.
     */
    override fun tryEnterVideoMatch(activity: Activity?) {
        (activity ?: AppManager.getTopActivity())?.let { topActivity ->
            LoadingDialogUtil.show(topActivity)
            HomeRepository.checkUserBalance { userAccountBalanceResp, vipPriceValue ->
                LoadingDialogUtil.dismiss(topActivity)
                if (userAccountBalanceResp == null) {
                    ToastUtils.showToastRes(com.dorvarex.girgir.home.R.string.home_check_user_balance_failed)
                } else {
                    // Enough if duration or firstChargeDuration is at least 1000 (integer division
                    // by 1000 must exceed 0), or if the balance covers the VIP price. A missing
                    // price counts as 0. Example: duration 999, firstChargeDuration 0, balance 50,
                    // price 60 gives false and opens the charge dialog.
                    val isBalanceEnough =
                        (userAccountBalanceResp.duration / 1000) > 0 || (userAccountBalanceResp.firstChargeDuration / 1000) > 0 ||
                        (userAccountBalanceResp.accountBalance >= (vipPriceValue?.price ?: 0))
                    if (!isBalanceEnough) {
                        ServiceHub.getService(IPayUIService::class.java)?.showChargeDialog(
                            topActivity, paySource = IPaySource.VIDEOSPEEDDATING
                        )
                    } else {
                        ServiceHub.getService(IHiido::class.java)?.sendEvent("30601", "0007")

                        VideoMatchActivity.start(topActivity)
                    }
                }
            }
        }
    }

    /** Takes the quick video invitation (VideoQuickInvitedDialog, shown under its log tag) off the top page. */
    override fun hideQuickInvite() {
        // Does nothing when there is no live top FragmentActivity or no dialog with that tag.
        // dismissAllowingStateLoss also works after state has been saved.
        val activity = AppManager.getNotDestroyedTopFragmentActivity() ?: return
        (activity.supportFragmentManager.findFragmentByTag("VideoQuickInvitedDialog") as? DialogFragment)
            ?.dismissAllowingStateLoss()
    }

    /**
     * Refreshes the match data first, then repeats the entry checks as a non-first activity.
     */
    override fun refreshQuickMatch() {
        QuickMatchRepo.refresh()
        tryEnterVideoMatchNew(false)
    }

    /**
     * 尝试进入视频首页
     */
    override fun tryEnterVideoMatchNew(isFirstActivity : Boolean) {

        // Entry is refused with a toast while a 1v1 chat is active, and also when personality
        // recommendation is not confirmed on. A missing service fails each check the refusing way.
        if (BooleanUtils.isTrue(ServiceHub.getService(IVideoChatService::class.java)?.isIn1v1Function())) {
            ToastUtils.showToast(AppManager.getAppContext().getString(com.dorvarex.girgir.home.R.string.home_video_quick_return))
            return
        }
        if (!BooleanUtils.isTrue(ServiceHub.getService(IUserService::class.java)?.isOpenPersonalityRecommend())) {
            ToastUtils.showToast(AppManager.getAppContext().getString(com.dorvarex.girgir.home.R.string.home_video_personality_recommend_return))
            return
        }
        // The remaining checks run on the IO scope. launchQuickMatch is called from here, and only
        // the dialog switches to Main.
        scope.launch {
            var authentication = false
            // 优先从本地
            authentication =
                ServiceHub.getService(IMiscStore::class.java)?.realNameFlow()?.value?.second == 1
            enterCount++
            LogUtil.info(tag, "is male :${FeatureSwitch.isMale()} current authorized:$authentication $enterCount")
            //是男性
            if (FeatureSwitch.isMale() || authentication) {
                launchQuickMatch((isFirstActivity))
            } else {
                // Uses the cached verify result. When none is cached, a response with the sentinel
                // code -1000000 forces the server query below.
                val resp = ServiceHub.getService(IUserService::class.java)?.userVerifyRealName()?.value
                    ?: GirgirUser.GetSaAuthInfoResp().apply {
                        // 快速出身份信息 认为是 未认证
                        code = -1000000
                    }
                // Queries the server when the cached result belongs to another uid or is the
                // sentinel. Example: a cached uid from a previous login differs from
                // IdGenerator.getUid(), so queryRealNameInfo runs.
                val queryRealNameInfo = if (resp.uid != IdGenerator.getUid() || resp.code == -1000000) {
                    queryRealNameInfo()
                } else {
                    resp
                }

                LogUtil.info(tag, "$enterCount 素人实名情况 :$queryRealNameInfo")
                //已认证，直接进入匹配
                if (queryRealNameInfo.authStatus != 0) {
                    launchQuickMatch(isFirstActivity)
                } else {
                    withContext(Dispatchers.Main) {
                        // A failure while showing the dialog is logged instead of cancelling the
                        // coroutine with an exception.
                        runCatching {
                            showRealNameDialog()
                        }.onFailure {
                            LogUtil.errorMessage(tag, "show dialog failed: $it")
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts the redirect page with fade animations, passing called and inviteId. Any Throwable
     * from the start is logged instead of reaching the caller.
     */
    override fun tryEnterVideoMatchPickup(called: Boolean, inviteId: Int) {
        try {
            AppManager.getTopActivity()?.let { topActivity ->
                val options = ActivityOptionsCompat.makeCustomAnimation(
                    topActivity,
                    com.dorvarex.girgir.home.R.anim.window_fade_in,
                    com.dorvarex.girgir.home.R.anim.window_fade_out
                )

                val intent = Intent(topActivity, QuickMatchRedirectActivity::class.java).apply {
                    putExtra("called", called)
                    putExtra("inviteId", inviteId)
                }
                ContextCompat.startActivity(topActivity, intent, options.toBundle())
            }
        }catch (e:Throwable){
            LogUtil.errorWithCause(tag,"[start activity exception] parcel data too large!",e)
        }

    }

    /**
     * Opens QuickMatchActivity over the top activity with slide animations, or does nothing
     * without one. A failed start is logged and swallowed.
     */
    private fun launchQuickMatch(isFirstActivity: Boolean ) {
        AppManager.getTopActivity()?.let { topActivity ->
           try {
               val options = ActivityOptionsCompat.makeCustomAnimation(
                   topActivity,
                   com.dorvarex.girgir.home.R.anim.slide_in_from_right,
                   com.dorvarex.girgir.home.R.anim.slide_out_from_left
               )
               val intent = Intent(topActivity, QuickMatchActivity::class.java).apply {
                   putExtra("key_is_first_activity",isFirstActivity)
               }
               ContextCompat.startActivity(topActivity, intent, options.toBundle())
           }catch (e:Throwable){
               LogUtil.errorWithCause(tag,"[start activity exception] parcel data too large!",e)
           }

        }
    }

    /**
     * Dismisses a still-visible earlier dialog before building a new one, so at most one real-name
     * prompt stays on screen. It is shown only on the main page activity.
     */
    private fun showRealNameDialog() {
        realNameDialog?.let {
            if (it.isShowing()) {
                it.dismissAllowingStateLoss()
            }
        }
        realNameDialog = CommonDialog.Builder()
            .cancelOnTouchOutside(false)
            .cancelable(false)
            .content(ResourceHelper.getString(com.dorvarex.girgir.home.R.string.one_realname_vqm))
            .cancel(ResourceHelper.getString(com.dorvarex.girgir.home.R.string.one_realname_no))
            .confirmText("马上去")
            .confirmListener(object : CommonDialog.Builder.OnConfirmListener{
                override fun onConfirm() {
                    AppManager.getTopActivity()?.let {
                        ServiceHub.getService(ICertificationService::class.java)
                            ?.startCertification(it)
                    }
                    ServiceHub.getService(IHiido::class.java)?.sendEvent(
                        "30501",
                        "0001", "1", "1"
                    )
                    this@HomeServiceImpl.realNameDialog = null
                }
            }).cancelListener(object : CommonDialog.Builder.OnCancelListener {
                override fun onCancel() {
                    ServiceHub.getService(IHiido::class.java)?.sendEvent(
                        "30501",
                        "0001", "2", "1"
                    )
                    this@HomeServiceImpl.realNameDialog = null
                }
            }).build()
        // Records whether a main page activity was available; when none is, the dialog is built
        // but never shown.
        var result: Boolean = false
        AppManager.getMainPageActivity()?.let { mainActivity ->
            this.realNameDialog?.let {
                // The current time is used as the fragment tag, so repeated prompts get distinct
                // tags.
                it.show((mainActivity as FragmentActivity).supportFragmentManager, System.currentTimeMillis().toString())
                result = true
            }
        }
        if (!result) {
            LogUtil.info(tag, "MainActivity is null")
        }
    }

    /**
     * Turns the callback-based verify query into a suspend call. A failed query or a missing user
     * service resumes with a default response, whose authStatus 0 makes the caller show the
     * real-name dialog.
     */
    private suspend fun queryRealNameInfo(): GirgirUser.GetSaAuthInfoResp {

        return suspendCancellableCoroutine { sc ->
            val callback = object : IDataCallback<GirgirUser.GetSaAuthInfoResp> {
                override fun onDataNotAvailable(code: Int, desc: String) {
                    sc.resume(GirgirUser.GetSaAuthInfoResp(), null)
                }

                override fun onDataLoaded(result: GirgirUser.GetSaAuthInfoResp) {
                    sc.resume(result, null)
                }
            }

            ServiceHub.getService(IUserService::class.java)?.isUserVerifyRealName(
                IdGenerator.getUid(),
                callback
            )
                ?: sc.resume(GirgirUser.GetSaAuthInfoResp(), null)
        }
    }
    /**
     * Sends the unfreeze RPC for the notice's freezeId. A success toast appears only when the
     * reply code is 0; transport failures and non-zero codes both show the failure toast.
     */
    private fun unfreezeAccount(freezeId: Long) {
        LogUtil.info(tag, "freezeAccountNotice unfreezeAccount $freezeId")
        val req = GirgirRevenue.UserUnfreezeAccountReq().apply {
            this.freezeId = freezeId
        }
        val rpcRequest = RpcRequest<GirgirRevenue.UserUnfreezeAccountReq>()
        rpcRequest.reqParam = req
        rpcRequest.functionName = unfreezeFunctionName
        rpcRequest.serverName = revenueServerName

        GirGirRpcService.request(rpcRequest, object : GirGirRpcService.CallBack<GirgirRevenue.UserUnfreezeAccountResp>{
            override fun onMessageFail(errorCode: ServiceFailResult, exception: Exception?) {
                LogUtil.errorMessage("HomeServiceImpl", "freezeAccountNotice unfreezeAccount " +
                            "error,errorCode = $errorCode,ex = $exception")
                ToastUtil.showToast(com.dorvarex.girgir.home.R.string.home_unfreeze_account_fail)
            }
            override fun onMessageSuccess(response: ServiceResponse<GirgirRevenue.UserUnfreezeAccountResp>) {
                response.data.run {
                    if (code == 0) {
                        ToastUtil.showToast(com.dorvarex.girgir.home.R.string.home_unfreeze_account_suc)
                        LogUtil.debug("HomeServiceImpl", "freezeAccountNotice unfreezeAccount " +
                                "success,result = $this")
                    } else {
                        ToastUtil.showToast(com.dorvarex.girgir.home.R.string.home_unfreeze_account_fail)
                        LogUtil.errorMessage("HomeServiceImpl", "freezeAccountNotice unfreezeAccount " +
                                "error,errorCode = $code")
                    }
                }
            }
            override fun get() = GirgirRevenue.UserUnfreezeAccountResp()
        })
    }

    /**
     * Records the two analytics events, then hands the activity to the feedback service to open
     * customer service.
     */
    private fun openFeedbackLog(activity: Activity) {
        ServiceHub.getService(IHiido::class.java)?.sendEvent(
            "51002", "0002", "1")
        ServiceHub.getService(IHiido::class.java)?.sendEvent(
            "514017", "0001", "7"
        )
        ServiceHub.getService(IFeedbackLogService::class.java)?.toKefu(activity)

    }


    override fun fetchPreMaskedInfo(scope: LifecycleCoroutineScope) {
        // Runs on the dispatcher from DispatcherUtil and uses postValue because it may be off
        // Main. A null fetch posts nothing, so observers keep the previous value.
        scope.launch(DispatcherUtil.getDispatcher()) {
            HomeRepository.fetchPreMaskedInfo()?.let { HomeRepository.getPreMaskedInfoLiveData().postValue(it) }
        }
    }

    override fun observePreMaskedInfo(
        owner: LifecycleOwner,
        observer: Observer<GirgirLiveplay.GetPreMaskedInfoResp>
    ) {
        // Observers see the value posted by fetchPreMaskedInfo, tied to the owner's lifecycle.
        HomeRepository.getPreMaskedInfoLiveData().observe(owner, observer)
    }

    override fun getCurFragmentName(): String {
        return MainActivity.currentTabName
    }

    override fun initConfig() {
        HomeRepository.onStartup()
    }


    override fun getGetConfigInfos(
        callback: ((ConfigInfo) -> Unit)?,
        forceLoad: Boolean
    ) {
        // Forwards the callback and forceLoad flag unchanged to ConfigManager.
        ConfigManager.requestConfig(callback, forceLoad)
    }

    companion object
}
