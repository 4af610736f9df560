/*
 * Loads gift catalogues and package (baggage) gifts from the Turnover gift service, installs
 * combo, stream-light and SVGA display components into a host screen, opens gift dialogs and
 * starts gift sends. sendGift, sendGiftById, sendAccostGift and sendGiftToMultiUser first create a
 * real-identity verifier from IBizSwitchService. They register a verify-complete callback object
 * that receives this service instance, so sending continues only after verification. Load results
 * reach the caller's IDataCallback through postToMain, which moves them to the main thread. The
 * failure helpers turn error codes into charge dialogs, frozen or not-enough dialogs, or toasts,
 * and the only mutable state is the send-all-mic selection flag.
 */
package com.dorvarex.girgir.revenue.gift

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import axis.ServiceHub
import app.env.EnvManager
import app.log.LogFacade
import com.girgir.proto.nano.GirgirUser.UserInfo
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.login.IBizSwitchService
import com.dorvarex.girgir.login.IRealIdentifySwitchVerify
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.revenue.R
import com.dorvarex.girgir.revenue.api.charge.IPaySource
import com.dorvarex.girgir.revenue.api.charge.IPayUIService
import com.dorvarex.girgir.revenue.api.gift.IGiftUIService
import com.dorvarex.girgir.revenue.gift.combo.ComboFragment
import com.dorvarex.girgir.revenue.gift.giftbar.FamilyGiftDialog
import com.dorvarex.girgir.revenue.gift.giftbar.GiftBarDialog
import com.dorvarex.girgir.revenue.gift.giftbar.IMLockGiftDialog
import com.dorvarex.girgir.revenue.gift.guard.GuardActivity
import com.dorvarex.girgir.revenue.gift.streamlight.StreamLightFragment
import com.dorvarex.girgir.revenue.gift.svgagift.CustomSVGAAllScreenGuardView
import com.dorvarex.girgir.revenue.gift.svgagift.CustomSVGATopGuardView
import com.dorvarex.girgir.revenue.gift.svgagift.SVGAViewModel
import com.dorvarex.girgir.revenue.gift.svgagift.VipSVGAGiftView
import com.dorvarex.girgir.revenue.svgagift.SVGAManager
import com.dorvarex.girgir.revenue.svgagift.widget.BigGiftView
import com.dorvarex.girgir.revenue.svgagift.widget.IMGiftView
import com.dorvarex.girgir.service.request.RevenueBroadcastManager
import tv.athena.revenue.api.event.RevenueGiftEvents
import com.yy.mobile.framework.revenuesdk.baseapi.IResult
import com.dorvarex.girgir.teenager.api.ITeenagerService
import com.lorranex.turnover.Turnover
import com.lorranex.turnover.gift.IGiftCallback
import com.lorranex.turnover.gift.bean.GiftInfo
import com.lorranex.turnover.gift.bean.LoadAllGiftReq
import com.lorranex.turnover.gift.bean.LoadAllGiftResult
import com.lorranex.turnover.gift.bean.LoadPackageGiftResult
import com.lorranex.turnover.pay.base.IPayCallback
import revenue.RevenueDialogHelper
import tv.athena.annotation.ServiceRegister
import tv.athena.core.sly.Sly
import tv.athena.util.AppContextHolder
import tv.athena.util.NetworkUtils
import tv.athena.util.toast.ToastCompat
import java.util.HashMap
import kotlin.jvm.internal.Ref
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import proto.ConsumeAndUseMultipleResponse
import proto.GetPropsByAppIdRequest
import proto.GetUserPropsRequest
import proto.GiftSendResult

/**
 * Registered as the IGiftUIService implementation, so callers reach it through the service
 * registry rather than constructing it. Apart from isSelectSendAllMic it keeps no state between
 * calls, and every install and register method returns this so calls can be chained.
 */
@ServiceRegister(serviceInterface = IGiftUIService::class)
class GiftUIService : IGiftUIService {

    /**
     * Suspends until getPropById answers. On success it resumes with the gift; on any failure it
     * resumes with null, so callers cannot see the failure code. The callback must fire exactly
     * once: if it never fires the coroutine stays suspended, and a second resume would throw
     * IllegalStateException.
     */
    override suspend fun findGift(propsId: Int, useChannel: Int) = suspendCoroutine<GiftInfo?> {
        val continuation = it
        Turnover.getGiftService().getPropById(AppContextHolder.getAppContext(), propsId, useChannel,
            object : IGiftCallback<GiftInfo> {
                override fun onSuccess(giftInfo: GiftInfo) {
                    continuation.resume(giftInfo)
                }

                override fun onFail(respCode: Int, failReason: String) {
                    continuation.resume(null)
                }
            }
        )
    }

    /**
     * Loads the user's package gifts for the given scene and reports them to callback on the main
     * thread; a null callback still performs the load.
     */
    override fun getBaggageGift(scene: Int,callback: IDataCallback<List<GiftInfo>>?) {
        // Makes sure IPayUIService has been initialised before the package load is started.
        realInitService()

        val req = GetUserPropsRequest().apply {
            this.scene = scene
        }
        Turnover.getGiftService().loadPackageGift(AppContextHolder.getAppContext(), req, object: IGiftCallback<LoadPackageGiftResult> {
            override fun onSuccess(result: LoadPackageGiftResult) {
                val packageGiftList = result.packageGiftList
                LogFacade.info(CLZ, "loadBaggageGift success,result:${packageGiftList?.size}")
                postToMain {
                    // A null package list is reported as an empty list, so onDataLoaded never
                    // receives null.
                    callback?.onDataLoaded(packageGiftList ?: emptyList())
                }
            }

            override fun onFail(respCode: Int, failReason: String) {
                LogFacade.info(CLZ, "loadBaggageGift fail,code:$respCode,failReason:$failReason")
                postToMain {
                    // Failures pass the Turnover code and reason through unchanged.
                    callback?.onDataNotAvailable(respCode, failReason)
                }
            }
        })
    }

    override fun getFamilyGiftFragment(
        groupId: String,
        targetUser: UserInfo?,
        sendCallback: (() -> Unit)?
    ): Fragment {
        // The dialog is created and configured but not shown or attached; the caller must place
        // the returned fragment.
        val fragment = FamilyGiftDialog()
        fragment.setArgs(2069, groupId, targetUser, sendCallback)
        return fragment
    }

    override fun updateTargetUserInfo(
        giftFragment: Fragment,
        targetUser: UserInfo
    ) {
        // Only FamilyGiftDialog instances are updated; any other fragment is silently ignored.
        if (giftFragment is FamilyGiftDialog) {
            giftFragment.updateTargetUser(targetUser)
        }
    }

    /**
     * Loads the full gift list for an anchor and channel. sid is only logged here. Both outcomes
     * are delivered through postToMain, so callers such as queryGiftsByType already run on the
     * main thread.
     */
    override fun getGiftList(
        sid: Long,
        anchorUid: Long,
        giftChannelId: Int,
        callback: IDataCallback<LoadAllGiftResult>?,
        forceUpdate: Boolean?
    ) {
        LogFacade.info(
            CLZ,
            "getGiftList sid:$sid uid:$anchorUid usedChannel:$giftChannelId forceUpdate:$forceUpdate"
        )
        realInitService()

        val req = GetPropsByAppIdRequest().apply {
            extraDataType = 1
            homeId = anchorUid
            usedChannel = giftChannelId
        }
        val load = LoadAllGiftReq(
            uid = anchorUid,
            usedChannel = giftChannelId,
            isUseCache = forceUpdate != true
        )
        Turnover.getGiftService().loadAllGift(
            AppContextHolder.getAppContext(),
            load,
            object : IGiftCallback<LoadAllGiftResult> {
                override fun onSuccess(result: LoadAllGiftResult) {
                    postToMain {
                        callback?.onDataLoaded(result)
                    }
                }

                override fun onFail(respCode: Int, failReason: String) {
                    postToMain {
                        callback?.onDataNotAvailable(respCode, failReason)
                    }
                }
            })
    }

    /**
     * Puts a single ComboFragment, tagged TAG_COMBO, into the container viewId of the host's
     * fragment manager. When the context yields no fragment manager every transaction call is
     * skipped, but the success line is still logged.
     */
    override fun installComboView(
        context: Context,
        giftChannelId: Int,
        viewId: Int,
        sid: Long?,
        showGiftDialogCallback: Runnable?
    ): IGiftUIService {
        try {
            val fragmentManager = getFragmentManager(context)
            // Any combo fragment already under the tag is removed with commitNow, so the removal
            // finishes synchronously before the new one is added and only one fragment ever holds
            // the tag.
            val comboFragment = fragmentManager?.findFragmentByTag(TAG_COMBO)
            if (comboFragment != null) {
                LogFacade.info(CLZ, "remove StreamLineComponent")
                getFragmentManager(context)?.beginTransaction()?.remove(comboFragment)?.commitNow()
            }
            val fragment = ComboFragment()
            // A null sid is passed on as 0.
            fragment.setComboParams(sid ?: 0, giftChannelId, showGiftDialogCallback)
            val transaction = getFragmentManager(context)?.beginTransaction()
            // The fragment was just created, so it is neither detached nor added, and the replace
            // branch runs, putting it into viewId under TAG_COMBO.
            when {
                fragment.isDetached -> {
                    transaction?.attach(fragment)
                }

                !fragment.isAdded -> {
                    transaction?.replace(viewId, fragment, TAG_COMBO)
                }

                fragment.isHidden -> {
                    transaction?.show(fragment)
                }

                else -> {
                    //already added
                }
            }
            // commitAllowingStateLoss does not throw when the host has already saved its state,
            // but the change can then be lost if the host is restored.
            transaction?.commitAllowingStateLoss()
            LogFacade.info(CLZ, "installComboView,fragment:$fragment")
        } catch (e: Exception) {
            // Any exception during installation is logged and swallowed, so the caller still gets
            // this back and cannot tell the install failed.
            LogFacade.errorWithCause(CLZ, "installComboView fail", e)
        }

        return this
    }

    /**
     * Same single-instance install as installComboView, for a StreamLightFragment tagged
     * TAG_STREAM_LIGHT.
     */
    override fun installStreamLightView(context: Context, viewId: Int, topMargin: Int): IGiftUIService {
        try {
            //prevent fragment being added multi times
            val fragmentManager = getFragmentManager(context)
            val streamLightFragment = fragmentManager?.findFragmentByTag(TAG_STREAM_LIGHT)
            if (streamLightFragment != null) {
                LogFacade.info(CLZ, "remove StreamLineComponent")
                getFragmentManager(context)?.beginTransaction()?.remove(streamLightFragment)?.commitNow()
            }
            val fragment = StreamLightFragment()
            // topMargin reaches the fragment only through its arguments bundle, under the key
            // "topMargin".
            fragment.arguments = Bundle().apply {
                putInt("topMargin", topMargin)
            }
            val transaction = getFragmentManager(context)?.beginTransaction()
            when {
                fragment.isDetached -> {
                    transaction?.attach(fragment)
                }

                !fragment.isAdded -> {
                    transaction?.replace(viewId, fragment, TAG_STREAM_LIGHT)
                }

                fragment.isHidden -> {
                    transaction?.show(fragment)
                }

                else -> {
                    //already added
                }
            }
            transaction?.commitAllowingStateLoss()
            LogFacade.info(CLZ, "installStreamLightView,fragment:$fragment")
        } catch (e: Exception) {
            LogFacade.errorWithCause(CLZ, "installStreamLightView fail", e)
        }

        return this
    }

    override fun queryConfessionGifts(
        sid: Long,
        anchorUid: Long,
        giftChannelId: Int,
        callback: IDataCallback<List<GiftInfo>>?
    ) {
        // Always passes forceUpdate true, so confession gifts bypass the cache.
        // ConfessionGiftCallback receives the full LoadAllGiftResult and reports to the caller's
        // list callback.
        getGiftList(sid, anchorUid, giftChannelId, ConfessionGiftCallback(callback), true)
    }

    override fun queryGiftsByType(giftChannelId: Int, sid: Long, anchorUid: Long, type: Int, callback: IDataCallback<List<GiftInfo>>?) {
        // forceUpdate is left to the interface default. Example: with type 3, a result holding
        // gifts of types 1, 3 and 3 delivers only the two type-3 gifts, and a null gift list
        // delivers an empty list.
        getGiftList(sid, anchorUid, giftChannelId, object : IDataCallback<LoadAllGiftResult> {
            override fun onDataLoaded(data: LoadAllGiftResult) {
                callback?.onDataLoaded(data.giftList.orEmpty().filter { it.type == type })
            }

            override fun onDataNotAvailable(code: Int, msg: String) {
                callback?.onDataNotAvailable(code, msg)
            }
        })
    }

    override fun queryQuickPropsCount(callback: IResult<Int>) {
        // No turnover function counts a user's quick gifts, so the count stays unknown.
        callback.onFail(-1, "quick gift count not served", null)
    }

    /**
     * Binds up to five SVGA display views to one shared player. Each id that is null skips its
     * view, so a caller can install only the views its layout contains.
     */
    override fun installSVGAView(
        context: Context,
        data: IGiftUIService.SVGAData?,
        giftViewId: Int?,
        vipViewId: Int?,
        guardTopViewId: Int?,
        guardAllScreenViewId: Int?,
        imGiftViewId: Int?
    ): IGiftUIService {
        // context must also be a LifecycleOwner; any other Context makes this cast throw
        // ClassCastException.
        val model = SVGAViewModel(context as LifecycleOwner)
        // One SVGAManager is shared by the view model and by every view created below.
        val manager = SVGAManager()
        model.manager = manager
        model.data = data
        if (giftViewId != null) {
            val ui = BigGiftView(manager)
            ui.initView(context, giftViewId)
        }
        if (vipViewId != null) {
            val ui = VipSVGAGiftView(manager)
            ui.attachView(context, vipViewId)
        }
        if (guardAllScreenViewId != null) {
            val ui = CustomSVGAAllScreenGuardView(manager)
            ui.attachView(context, guardAllScreenViewId)
        }
        if (guardTopViewId != null) {
            val ui = CustomSVGATopGuardView(manager)
            ui.attachView(context, guardTopViewId)
        }
        if (imGiftViewId != null) {
            val ui = IMGiftView(manager)
            ui.initView(context, imGiftViewId)
        }
        return this
    }


    /**
     * Subscribes the room sid to revenue broadcasts, using a group type that depends on the
     * environment.
     */
    override fun registerRevenueBroadcast(sid: Long): IGiftUIService {
        // broadcast group type depends on the environment
        val groupType = if (EnvManager.isNonProduction()) {
            2147483810L
        } else {
            2147483812L
        }
        LogFacade.info(CLZ, "subscribe $sid,mBroadcastGroupType:$groupType")
        // A sid of zero or less is logged but not subscribed.
        if (sid > 0 && groupType > 0) {
            RevenueBroadcastManager.subscribe(groupType, sid)
        }
        return this
    }

    override fun unRegisterRevenueBroadcast(sid: Long): IGiftUIService {
        // The group type is computed exactly as in registerRevenueBroadcast, so an unsubscribe
        // matches the earlier subscribe in the same environment.
        val groupType = if (EnvManager.isNonProduction()) {
            2147483810L
        } else {
            2147483812L
        }
        LogFacade.info(CLZ, "unSubscribe $sid,mBroadcastGroupType:$groupType")
        if (sid > 0 && groupType > 0) {
            RevenueBroadcastManager.unsubscribe(groupType, sid)
        }
        return this
    }

    override fun sendAccostGift(context: Context?, info: UserInfo?, propsId: Int, channel: Int, callback: IDataCallback<GiftSendResult>?) {
        // With no network, or with a null target user, a toast is shown and callback is never
        // invoked.
        if (!NetworkUtils.isConnected(context)) {
            ToastUtils.showToastRes(R.string.network_error)
            return
        }
        if (info == null) {
            ToastUtils.showToastRes(R.string.udb_server_reject)
            return
        }
        LogFacade.info(CLZ, "sendAccostGift")
        // The gift is only sent from SendAccostGiftVerifyCallback once verification completes. Without
        // IBizSwitchService nothing is sent and the callback is never called.
        val verify = Ref.ObjectRef<IRealIdentifySwitchVerify>()
        // The verifier lives in a Ref holder, and that same holder is passed to the completion
        // callback before verification starts.
        verify.element = ServiceHub.getService(IBizSwitchService::class.java)?.createRealIdentifySwitchVerify()
        verify.element?.setVerifyCompleteCallback(
            SendAccostGiftVerifyCallback(verify, propsId, info, channel, this, callback, context)
        )
        // Verification is started only after the completion callback is set, so the callback is in
        // place before verification can complete.
        verify.element?.startVerify(7)
    }

    /**
     * Sends a package gift that was offered in a chat message. The message id and rich text must
     * be non-empty, and the message must not already be marked as sent.
     */
    override fun sendBaggageGift(
        meSender: Long,
        otherReceiver: Long,
        msgUuid: String,
        richTextContent: String
    ) {
        if (msgUuid.isEmpty() || richTextContent.isEmpty()){
            LogFacade.info(CLZ, "sendBaggageGift msgUuid or richTextContent return")
            return
        }
        // Rich text that contains this image address is treated as already sent: a toast is shown
        // and nothing is loaded.
        if (richTextContent.contains("http://cdn.example/common/admin/file/1655705474993send_btn_unable.webp")) {
            LogFacade.info(CLZ, "sendBaggageGift alraedy send return")
            ToastUtils.showToastRes(R.string.baggage_gift_already_send)
            return
        }

        // The sender's profile comes from IUserService; if it cannot be found, the method stops
        // without any user feedback.
        val userInfo = ServiceHub.getService(IUserService::class.java)?.getUserInfo(meSender)
        if (userInfo == null) {
            LogFacade.info(CLZ, "sendBaggageGift userInfo == null return")
            return
        }

        val activity = AppManager.getNotDestroyedTopActivity() as? BaseActivity
        // A loading indicator is shown only when the top activity is a BaseActivity.
        activity?.showLoading()

        val req = GetUserPropsRequest().apply {
            this.scene = 2015
        }
        // Scene 2015 is used for the package load, and BaggageGiftLoadCallback takes over the
        // result with the sender, receiver, profile and message id.
        Turnover.getGiftService().loadPackageGift(
            AppContextHolder.getAppContext(),
            req,
            BaggageGiftLoadCallback(meSender, otherReceiver, userInfo, msgUuid)
        )
    }

    /**
     * Sends one gift to one user after real-identity verification. All send parameters, the
     * reopen-dialog Runnable and the result callback are bundled into SendGiftVerifyCallback.
     */
    override fun sendGift(
        context: Context,
        giftChennelId: Int,
        giftInfo: GiftInfo?,
        toUser: UserInfo?,
        sendCount: Int,
        sid: Long?,
        autoBuy: Boolean?,
        extenndMap: HashMap<String, Long>?,
        showGiftDialogCallback: Runnable?,
        sendResultCallback: IDataCallback<GiftSendResult>?
    ) {
        if(!NetworkUtils.isConnected(context)) {
            ToastUtils.showToastRes(R.string.network_error)
            return
        }
        // A missing gift or recipient shows a toast and returns; sendResultCallback is not invoked
        // on these early exits.
        if (giftInfo == null || toUser == null) {
            ToastUtils.showToastRes(R.string.udb_server_reject)
            return
        }
        LogFacade.info(CLZ, "sendGift ${giftInfo.propsId} ${giftInfo.name} $giftChennelId $sid sendCount:$sendCount")

        val verify = Ref.ObjectRef<IRealIdentifySwitchVerify>()
        verify.element = ServiceHub.getService(IBizSwitchService::class.java)?.createRealIdentifySwitchVerify()
        verify.element?.setVerifyCompleteCallback(
            SendGiftVerifyCallback(
                realIdentifySwitchVerify = verify,
                giftInfo = giftInfo,
                toUser = toUser,
                sendCount = sendCount,
                extenndMap = extenndMap,
                service = this,
                autoBuy = autoBuy,
                channelId = giftChennelId,
                sendResultCallback = sendResultCallback,
                showGiftDialogCallback = showGiftDialogCallback,
                context = context,
                sid = sid
            )
        )
        verify.element?.startVerify(7)
    }

    /**
     * Sends a gift by its numeric id. It carries both a GiftSendResult callback and an
     * IPayCallback plus a pay source, which onSendGiftByIdFail can use if the charge dialog has to
     * be opened.
     */
    override fun sendGiftById(
        context: Context,
        info: UserInfo?,
        id: Int,
        num: Int,
        channel: Int,
        callback: IDataCallback<GiftSendResult>?,
        callback1: IPayCallback<String>?,
        source: IPaySource
    ) {
        if(!NetworkUtils.isConnected(context)) {
            ToastUtils.showToastRes(R.string.network_error)
            return
        }
        if (info == null) {
            ToastUtils.showToastRes(R.string.udb_server_reject)
            return
        }
        LogFacade.info(CLZ, "sendGiftById")
        val verify = Ref.ObjectRef<IRealIdentifySwitchVerify>()
        verify.element = ServiceHub.getService(IBizSwitchService::class.java)?.createRealIdentifySwitchVerify()
        verify.element?.setVerifyCompleteCallback(
            SendGiftByIdVerifyCallback(verify, id, info, channel, this, num, callback, callback1, source)
        )
        verify.element?.startVerify(7)
    }

    /**
     * Multi-recipient send. Unlike sendGift, it does no network or null check itself; gift,
     * recipients and options go straight into SendGiftToMultiUserVerifyCallback.
     */
    @SuppressLint("MissingPermission")
    override fun sendGiftToMultiUser(
        toUsers: List<UserInfo>,
        giftChennelId: Int,
        giftInfo: GiftInfo,
        sendCount: Int,
        sid: Long?,
        autoBuy: Boolean?,
        extenndMap: HashMap<String, Long>?,
        showGiftDialogCallback: Runnable?,
        sendResultCallback: IDataCallback<ConsumeAndUseMultipleResponse>?
    ) {
        LogFacade.info(CLZ, "sendGiftToMultiUser ${giftInfo.propsId} ${giftInfo.name} $giftChennelId $sid sendCount:$sendCount autoBuy:$autoBuy")
        val verify = Ref.ObjectRef<IRealIdentifySwitchVerify>()
        verify.element = ServiceHub.getService(IBizSwitchService::class.java)?.createRealIdentifySwitchVerify()
        verify.element?.setVerifyCompleteCallback(
            SendGiftToMultiUserVerifyCallback(
                realIdentifySwitchVerify = verify,
                giftInfo = giftInfo,
                sendCount = sendCount,
                giftUIService = this,
                autoBuy = autoBuy,
                extendMap = extenndMap,
                giftChannelId = giftChennelId,
                toUsers = toUsers,
                sendResultCallback = sendResultCallback,
                showGiftDialogCallback = showGiftDialogCallback,
                sid = sid
            )
        )
        verify.element?.startVerify(7)
    }

    /**
     * Sends a gift from an IM chat. It is blocked in teenager mode, picks the channel from isLock,
     * and then delegates to sendGift, which repeats the network and null checks.
     */
    override fun sendIMGift(
        context: Context,
        info: UserInfo?,
        item: GiftInfo?,
        count: Int,
        isLock: Boolean,
        autoBuy: Boolean,
        onSend: ((UserInfo?, GiftInfo?, Int?, Boolean?, Int?) -> Unit)?
    ) {
        LogFacade.info(CLZ,"sendIMGift")
        val teenagerService = ServiceHub.getService(ITeenagerService::class.java)
        if (teenagerService != null && teenagerService.isTeenagerMode()) {
            ToastCompat.show(R.string.user_mode_teenager_mode_tip)
            return
        }
        // gift channel: 2016 for locked IM gifts, 2015 otherwise
        val userChannel = if (isLock) 2016 else 2015
        // A gift of type 15 sent with a count above 1 is a batch: type 15 with count 3 gives true,
        // and type 15 with count 1 gives false.
        val isBatch = item?.type == 15 && count > 1
        val sendCallback = IMGiftSendCallback(isBatch, count, onSend, info, item, autoBuy)
        // Handed to sendGift as showGiftDialogCallback; when run, it reopens the IM gift panel for
        // the same user and lock mode, keeping onSend.
        val showGiftDialogCallback = Runnable { showGiftInIM(context, info, isLock, onSend = onSend) }
        sendGift(
            context, userChannel, item, info, count,
            autoBuy = autoBuy,
            showGiftDialogCallback = showGiftDialogCallback,
            sendResultCallback = sendCallback
        )
    }

    /**
     * Builds a GiftBarDialog for the given recipient, mic users and callbacks, and shows it. The
     * dialog is returned whether or not it was shown.
     */
    override fun showGift(
        context: Context,
        toUser: UserInfo?,
        giftChennelId: Int,
        sid: Long?,
        anchorUid: Long?,
        users: List<UserInfo>?,
        onlyShowToUser: Boolean,
        showSelectUserDialog: Boolean,
        showSendAllPackage: Boolean,
        showSendAllMic: Boolean,
        isFromLiveRoom: Boolean,
        showUserCardCallback: ((Long?) -> Unit)?,
        clickSendCallback: ((UserInfo?, GiftInfo?, Int?, Boolean?, Boolean?) -> Unit)?,
        clickPackageSendAllCallback: ((UserInfo?, List<GiftInfo>?) -> Unit)?,
        revenueCallback: IGiftUIService.IRevenueCallback?
    ): BaseDialog {
        val giftDialog = GiftBarDialog()
        if (!giftDialog.isShowing()) {
            giftDialog.configure(
                toUser = toUser,
                giftChennelId = giftChennelId,
                sid = sid,
                anchorUid = anchorUid,
                users = users,
                showReceiveUserInfo = true,
                onlyShowToUser = onlyShowToUser,
                showSelectUserDialog = showSelectUserDialog,
                showSendAllPackage = showSendAllPackage,
                showSendAllMic = showSendAllMic,
                showUserCardCallback = showUserCardCallback,
                clickSendCallback = clickSendCallback,
                clickPackageSendAllCallback = clickPackageSendAllCallback,
                revenueCallback = revenueCallback,
                isFromLiveRoom = isFromLiveRoom,
                showGuardGiftTab = !isFromLiveRoom
            )
            giftDialog.show(context)
        }
        return giftDialog
    }

    /**
     * Opens the IM gift panel for one user. Locked chats get IMLockGiftDialog; otherwise a
     * GiftBarDialog is used without receiver info but with the guard tab. Teenager mode shows a
     * toast instead.
     */
    override fun showGiftInIM(
        context: Context,
        userInfo: UserInfo?,
        isLock: Boolean,
        targetTabIndex: Int?,
        onSend: ((UserInfo?, GiftInfo?, Int?, Boolean?, Int?) -> Unit)?
    ) {
        LogFacade.info(CLZ,"showGiftInIM ${userInfo?.uid} $targetTabIndex")
        val teenagerService = ServiceHub.getService(ITeenagerService::class.java)
        if (teenagerService != null && teenagerService.isTeenagerMode()) {
            ToastCompat.show(R.string.user_mode_teenager_mode_tip)
            return
        }
        val userChannel = if (isLock) 2016 else 2015
        // Adapter from the panel's click callback to sendIMGift. A null gift is logged and nothing
        // is sent. A real gift goes through sendIMGift, so the teenager check and channel choice
        // are applied again for the same userInfo and lock mode.
        val sendCallback = { info: UserInfo?, item: GiftInfo?, count: Int, isSvga: Boolean, autoBuy: Boolean ->
            if (item == null) {
                LogFacade.errorMessage(CLZ, "gift info is empty")
            } else {
                sendIMGift(context, userInfo, item, count, isLock, isSvga, onSend)
            }
            Unit
        }
        if (userInfo != null) {
            if (isLock) {
                val giftFrg = IMLockGiftDialog()
                giftFrg.setLockGiftParams(userInfo, userChannel, sendCallback)
                giftFrg.show(context)
            } else {
                val giftDialog = GiftBarDialog()
                if (!giftDialog.isShowing()) {
                    giftDialog.configure(userInfo, userChannel,
                        showReceiveUserInfo = false,
                        clickSendCallback = sendCallback,
                        showGuardGiftTab = true,
                        targetTabIndex = targetTabIndex
                    )
                    giftDialog.show(context)
                }
            }
        } else {
            // With no user, neither dialog is opened and only an error is logged.
            LogFacade.errorMessage(CLZ, "showGiftInIM user is null...")
        }
    }

    /**
     * Opens the guard purchase page, unless no network is available.
     */
    override fun toGuardPage(
        activity: Activity,
        anchorId: Long,
        senderId: Long,
        totalMonthCount: Int,
        giftId: Long,
        sid: Long,
        source: Int
    ) {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ToastUtils.showToastRes(R.string.network_error)
            return
        }
        GuardActivity.start(activity, anchorId, senderId, totalMonthCount, giftId, sid, source)
    }

    @JvmField
    var isSelectSendAllMic: Boolean = false

    override fun getIsSelectSendAllMic(): Boolean {
        return isSelectSendAllMic
    }

    override fun setIsSelectSendAllMic(isSelect: Boolean) {
        isSelectSendAllMic = isSelect
    }

    override fun init() {
        // Subscribes this service to Sly events; the revenue SDK starts reading the gift broadcasts.
        Sly.register(this)
        RevenueGiftEvents.start()
    }


    //region helpers

    fun getFragmentManager(context: Context): FragmentManager? {
        // Resolves the manager used by the install methods: a FragmentActivity gives its
        // supportFragmentManager, and any other context gives null, which turns those installs
        // into no-ops.
        val target: Any = context
        return when(target) {
            is FragmentActivity -> {
                target.supportFragmentManager
            }
            is Fragment -> {
                target.childFragmentManager
            }
            else -> {
                null
            }
        }
    }

    /**
     * Failure handler for sends whose callback takes ConsumeAndUseMultipleResponse. runnable is
     * passed to the charge dialog as the panel-reopen hook, and info supplies the gift name for
     * the not-enough dialog. When there is no live top activity, it returns immediately.
     */
    fun handleGiftError(code: Int, failReason: String?, runnable: Runnable?, callback: IDataCallback<ConsumeAndUseMultipleResponse>?, info: GiftInfo?) {
        val activity = AppManager.getNotDestroyedTopActivity() ?: return
        when (code) {
            -3 -> {
                ServiceHub.getService(IPayUIService::class.java)?.let {
                    it.showChargeDialog(
                        activity,
                        paySource = IPaySource.ROOMSENDGIFTFAIL,
                        showGiftDialogCallback = runnable
                    )
                }
                // For -3 the callback is told "balance not enough." and the method returns, so the
                // shared notification at the end does not run a second time.
                callback?.onDataNotAvailable(code, "balance not enough.")
                return
            }
            -5 -> {
                val activity1 = AppManager.getNotDestroyedTopActivity()
                if (activity1 != null) {
                    RevenueDialogHelper.showFrozenDialog(activity1)
                }
            }
            -6 -> {
                val gift = info?.name ?: ""
                RevenueDialogHelper.showGiftNotEnoughDialog(activity, gift)
            }
            else -> {
                // Unlisted codes show a toast with mapFailReason's text.
                ToastUtils.showShortToast(mapFailReason(code, failReason))
            }
        }
        // Codes -5, -6 and all others end here, reporting the server's reason, or an empty string
        // when it is null.
        callback?.onDataNotAvailable(code, failReason ?: "")
    }

    /**
     * Maps known codes to localized text and falls back to the server's reason. For example, -66
     * gives the revenue_give_self string, 110003 and 200408 both give network_error, and 7 returns
     * failReason unchanged, which may be null.
     */
    fun mapFailReason(code: Int, failReason: String?): String? {
        return when(code){
            -1 -> getStringRes(R.string.revenue_illegal_account)
            -2 -> getStringRes(R.string.revenue_non_existent_business)
            -3 -> getStringRes(R.string.revenue_insufficient_balance)
            -4 -> getStringRes(R.string.revenue_item_placed)
            -66 -> getStringRes(R.string.revenue_give_self)
            110003, 200408 -> getStringRes(R.string.
            network_error)
            else -> failReason
        }
    }

    /**
     * Builds the extension JSON attached to a send, holding sender display data, purchase source
     * and gift facts. Missing user or gift fields become "", 0 or false instead of being left out.
     */
    fun createExtendJson(giftInfo: GiftInfo?, autoBuy: Boolean, user: UserInfo?,
                                 extenndMap: HashMap<String, Long>?): String {
        LogFacade.info(CLZ,"createExtendJson,autoBuy:${autoBuy},user:${user}")
        val jsonObj = JSONObject()
        try {
            jsonObj.put("senderAvatar", user?.oldAvatarUrl ?: "")
            // The avatar frame is the first frame's URL, or "" when the list is null or empty.
            jsonObj.put("senderAvatarFrame", if (user?.avatarFrames.isNullOrEmpty()) "" else user?.avatarFrames?.get(0)?.frameUrl ?: "")
            jsonObj.put("senderMedalUrl",user?.vipLevelInfo?.vipMedal ?: "")
            // senderIsVIP is true whenever vipLevelInfo exists, whatever its level.
            jsonObj.put("senderIsVIP", user?.vipLevelInfo != null)
            // 0 when bought automatically, 1 otherwise
            jsonObj.put("msgSource",if (autoBuy) 0 else 1)
            // charmValue is read from the gift's desc JSON and defaults to 0 when the key or desc
            // is missing.
            jsonObj.put("charmValue", giftInfo?.desc?.optInt("charmValue", 0) ?: 0)
            jsonObj.put("sendGiftName", giftInfo?.name ?: "")
            jsonObj.put("sendGiftType", giftInfo?.type ?: 0)
            extenndMap?.let {
                // Each extension entry becomes a top-level key. JSONObject.put replaces existing
                // values, so a key such as "charmValue" would overwrite the value set above.
                for ((id, count) in it) {
                    LogFacade.info(CLZ, "createExtendJson,extenndMap key:${id},value:${count}")
                    jsonObj.put(id, count)
                }
            }
        } catch (e: JSONException) {
            // If put throws, the keys added so far are kept and the partial JSON is still
            // returned.
            LogFacade.errorWithCause(CLZ, "createExtendJson error", e)
        }
        LogFacade.info(CLZ, "createExtendJson,json:${jsonObj}")
        return jsonObj.toString()
    }

    /**
     * Failure handler for single-recipient sends. Dialogs and toasts appear only when there is a
     * live top activity, but callback is notified either way.
     */
    fun handleSendGiftFailStatic(code:Int, failReason:String?,  info: UserInfo?, runnable: Runnable?,
                                   channel:Int, callback: IDataCallback<GiftSendResult>?, info1: GiftInfo?) {
        LogFacade.info(CLZ, "sendGiftToUser fail,code:$code,failReason:$failReason")
        val activity = AppManager.getNotDestroyedTopActivity()
        if (activity != null) {
            when (code) {
                -3 -> {
                    // Channel 2012 charges with ROOMSENDGIFTFAIL as the pay source; any other
                    // channel uses IMSENDGIFTFAIL. The recipient's uid is passed as targetUid.
                    val pySource= if (channel == 2012) IPaySource.ROOMSENDGIFTFAIL else IPaySource.IMSENDGIFTFAIL
                    ServiceHub.getService(IPayUIService::class.java)?.let {
                        it.showChargeDialog(activity, targetUid = info?.uid, paySource = pySource, showGiftDialogCallback = runnable)
                    }
                    callback?.onDataNotAvailable(code, "balance not enough.")
                    // Returning here keeps the -3 case from reaching the shared notification
                    // below, so callback fires exactly once.
                    return
                }
                -5 -> {
                    RevenueDialogHelper.showFrozenDialog(activity)
                }
                -6 -> {
                    val gift = info1?.name ?: ""
                    RevenueDialogHelper.showGiftNotEnoughDialog(activity, gift)
                }
                else -> ToastUtils.showShortToast(mapFailReason(code, failReason))
            }
        }
        // Reached for every code except -3 with an activity present, including when there is no
        // activity at all.
        callback?.onDataNotAvailable(code, failReason ?: "")
    }

    /**
     * Failure handler for sendGiftById. For -3 the charge dialog receives the caller's
     * IPayCallback and pay source. Unlike the other handlers, -3 does not return early and -6 is
     * not special-cased, so -6 falls through to a toast of the raw reason.
     */
    fun onSendGiftByIdFail(code: Int, failReason: String?, callback: IPayCallback<String>?,
                                       info: UserInfo?, source: IPaySource, callback1:IDataCallback<GiftSendResult>?) {
        LogFacade.info(CLZ, "sendGiftById sendGiftToUser fail,code:$code,failReason:$failReason")
        val activity = AppManager.getNotDestroyedTopActivity()
        if (activity != null) {
            when (code) {
                -3 -> {
                    ServiceHub.getService(IPayUIService::class.java)?.let {
                        it.showChargeDialog(activity, callback, targetUid = info?.uid, paySource = source)
                    }
                }
                -5 -> {
                    RevenueDialogHelper.showFrozenDialog(activity)
                }
                else -> {
                    ToastUtils.showShortToast(mapFailReason(code, failReason))
                }
            }
        }
        // callback1 is always notified, whatever the code and whether or not an activity exists.
        callback1?.onDataNotAvailable(code, failReason ?: "")
    }

    /**
     * On the main thread the function runs synchronously. From any other thread it is launched on
     * Dispatchers.Main in GlobalScope, so it runs later and is not cancelled with any screen. A
     * null function does nothing.
     */
    fun postToMain(function: (() -> Unit)?) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            function?.invoke()
        } else {
            GlobalScope.launch(Dispatchers.Main) {
                function?.invoke()
            }
        }
    }

    fun getStringRes(res: Int): String {
        // Resolves text through the application context, so it does not depend on any activity
        // being alive.
        return AppContextHolder.getAppContext().getString(res)
    }

    /**
     * Initialises IPayUIService only when it reports that it is not initialised; if the service is
     * not registered, nothing happens.
     */
    private fun realInitService() {
        if (ServiceHub.getService(IPayUIService::class.java)?.isInit() != true) {
            LogFacade.errorMessage(CLZ, "PayUIService not init, try init")
            ServiceHub.getService(IPayUIService::class.java)?.init()
        }
    }


    //endregion

    companion object {
        /**
         * Log tag used for every log line in this service.
         */
        private const val CLZ = "GiftUIService"
        /**
         * Fragment tags used to find and replace the single combo and stream-light fragments in a
         * host's fragment manager.
         */
        private const val TAG_COMBO = "TAG_COMBO"
        private const val TAG_STREAM_LIGHT = "TAG_STREAM_LIGHT"
    }

}
