/*
 * Drives the one-to-one call screen: it builds a ChatView, routes its button clicks to the data
 * source held by LinkViewModel, and observes that data source's LiveData so the view follows link
 * status, camera, mic, speaker, revenue and dialog events. Link status moves the screen through
 * PRE (ring and vibrate), LIVING (accept, stop ringing, show camera state) and END (end view, or
 * finishing the activity). Most observers use the activity as lifecycle owner, so onDestroyView
 * removes those on the LiveData in liveDataItems and drops the single observeForever registration.
 * Two Jobs, one completed when the link goes live and one when target user info arrives, gate the
 * match-success tips. Every exit goes through finishActivity, which destroys the data source
 * before finishing the activity.
 */
package com.duowan.voice.videochat.link

import account.AccountUtil
import android.text.TextUtils
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.lifecycleScope
import com.duowan.voice.chat.base.AVChatBaseFragment
import com.duowan.voice.commoncomponent.beauty.BeautyPanel
import com.duowan.voice.videochat.R
import com.duowan.voice.videochat.api.BusinessType
import com.duowan.voice.videochat.api.IVideoChatService
import com.duowan.voice.videochat.api.LinkStatus
import com.duowan.voice.videochat.event.PayPhoneExtend
import com.duowan.voice.videochat.facemask.FaceMaskDataSource
import com.duowan.voice.videochat.facemask.IFaceMaskDS
import com.duowan.voice.videochat.facemonitor.IFaceMonitorDS
import com.duowan.voice.videochat.link.back.ShowBackPressTipsDialog
import com.duowan.voice.videochat.link.blackscreen.ShowBlackScreenTipsDialog
import com.duowan.voice.videochat.link.civilization.CivilizationHelper
import com.duowan.voice.videochat.link.civilization.CivilizationReminderDialog
import com.duowan.voice.videochat.link.dialog.ConfessionGiftPopupWindow
import com.duowan.voice.videochat.link.live.ShowNoLivePermissionDialog
import com.duowan.voice.videochat.link.view.AbstractChatView
import com.duowan.voice.videochat.link.view.AbstractMediaView
import com.duowan.voice.videochat.link.view.ChatView
import com.duowan.voice.videochat.minimize.IMinimizeDS
import com.duowan.voice.videochat.revenue.IRevenueDS
import com.duowan.voice.videochat.userinfo.IUserInfoDS
import com.duowan.voice.videochat.utils.VideoChatUtils
import com.duowan.voice.videochat.utils.genderIsMale
import com.duowan.voice.videochat.utils.isFaceMaskCallType
import com.duowan.voice.zeus.ThunderManager
import com.duowan.voice.zeus.ZeusRoom
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.commonresource.widget.ConfessionGiftScrollBar
import com.dorvarex.girgir.framework.util.DontProguardClass
import com.dorvarex.girgir.framework.util.JsonUtils
import com.dorvarex.girgir.framework.util.ResourceUtils
import com.dorvarex.girgir.framework.util.ScreenUtils
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.framework.util.VibratorUtil
import com.dorvarex.girgir.framework.util.isTrue
import com.dorvarex.girgir.framework.util.nonNullInt
import com.dorvarex.girgir.framework.util.nonNullLong
import com.dorvarex.girgir.framework.util.orFalse
import com.dorvarex.girgir.framework.widget.RadiusFrameLayout
import com.dorvarex.girgir.framework.widget.dialog.BaseBottomSheetDialog
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.framework.widget.dialog.LoadingDialogUtil
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.home.api.ConfessionGiftMngrHolder
import com.dorvarex.girgir.home.api.IHomeService
import com.dorvarex.girgir.im.IIMChatService
import com.dorvarex.girgir.login.IBizSwitchService
import com.dorvarex.girgir.login.ILoginService
import com.dorvarex.girgir.login.IRealIdentifySwitchVerify
import com.dorvarex.girgir.mediaservice.api.AudioPlayStateListener
import com.dorvarex.girgir.mediaservice.api.IMediaService
import com.dorvarex.girgir.orderreview.IOrderPunish
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.revenue.api.charge.IPaySource
import com.dorvarex.girgir.revenue.api.charge.IPayUIService
import com.dorvarex.girgir.revenue.api.gift.IGiftUIService
import com.dorvarex.girgir.revenue.api.gift.IRevenueConfigService
import com.dorvarex.girgir.revenue.api.videochat.IVideoChatUIService
import com.dorvarex.girgir.videobeauty.IVideoBeautyService
import com.lorranex.turnover.gift.bean.GiftInfo
import com.lorranex.turnover.pay.base.IPayCallback
import com.lorranex.turnover.pay.base.bean.PayCallBackBean
import com.lorranex.turnover.pay.base.bean.PurchaseStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.LogUtil
import service.ServiceHub
import tv.athena.util.CommonPref
import tv.athena.util.FP
import user.UserGender

// 聊天框component
class LinkComponent : AVChatBaseFragment<LinkViewModel>(), AudioPlayStateListener {

    /**
     * The current call view. initViews replaces it after destroying the old one, and onDestroyView
     * sets it to null, so every use below goes through a null-safe call.
     */
    private var chatViewProperty: AbstractChatView? = null
    /**
     * Set the first time observeRevenueStartLiveTime registers the pay-tips observer and never
     * cleared, so that observer is registered at most once per component, even after it has
     * removed itself.
     */
    private var payUserTipsObserver: Observer<Long>? = null
    /**
     * Kept so the observeForever registration can be removed, both before initViews registers a
     * new one and in onDestroyView.
     */
    private var loadRemoteVideoObserver: Observer<Boolean>? = null

    // first: link is living, second: target user info arrived
    private val completableJobs = Job() to Job()

    /**
     * Scoped to this fragment; dataSource, revenueSource and getService lookups all go through it
     * and may return null, which is why each call on them is null-safe.
     */
    override val viewModel: LinkViewModel by viewModels()

    /**
     * Everything inside activity?.let is skipped while the fragment is detached, but the
     * revenueSource observer and showMatchSucTips after that block still run.
     */
    override fun initViews() {
        LogUtil.info(TAG, "initViews")
        activity?.let { ctx ->
            LogUtil.info(TAG, "initViews start")
            // Destroying the previous view first keeps a second initViews call from leaving an old
            // ChatView alive beside the new one.
            chatViewProperty?.destroy()
            chatViewProperty = ChatView(
                ctx, null, 0,
                viewModel.businessType, viewModel.isCall, viewModel.targetUid, viewModel.inviting, viewModel.videoChatFrom
            ).apply {
                setChatActionClickListener(object : AbstractMediaView.OnChatClickListener {
                    override fun onAcceptClick() {
                        // 接听
                        LogUtil.info(TAG, "1v1trace onAcceptClick 拨打方接听")
                        // acceptLink accepts only from the real-identity verification callback,
                        // not directly on this click.
                        acceptLink()
                    }

                    override fun onCallBackClick() {
                        // 回拨
                        LogUtil.info(TAG, "1v1trace onCallBackClick 点击回拨 ${viewModel.dataSource?.businessType}")
                        // Starts a new call to the same user with the business type mapped by
                        // toNormalVideoType, then finishes this screen whether or not the service
                        // was found.
                        activity?.let { act ->
                            ServiceHub.getService(IVideoChatService::class.java)?.startVideoChat(
                                act,
                                viewModel.targetUid,
                                businessType = viewModel.businessType.toNormalVideoType()
                            )
                        }
                        finishActivity()
                    }

                    override fun onCameraClick() {
                        // 摄像头
                        LogUtil.info(TAG, "1v1trace onCameraClick 关闭/打开摄像头")
                        viewModel.dataSource?.operateCamera(AccountUtil.getMyUid())
                    }

                    override fun onCancelClick() {
                        // 取消拨打，挂断
                        LogUtil.info(TAG, "1v1trace onCancelClick 取消拨打")
                        ServiceHub.getService(IMediaService::class.java)?.stopAudioPlay(ctx)
                        // The callee (not isCall) declines locally: it stops the camera preview,
                        // refuses the invite and stops the chat. The caller instead cancels its
                        // own invite inside a coroutine and finishes only after cancelInvite
                        // returns.
                        if (!viewModel.isCall) {
                            if (viewModel.callState == 2) {
                                // The event is sent only when callState equals 2; other states
                                // skip it.
                                ServiceHub.getService(IHiido::class.java)?.sendEvent("57029", "0001")
                            }
                            LogUtil.debug(TAG, "1v1trace 关闭摄像头预览")
                            ThunderManager.stopPreview(true)

                            viewModel.dataSource?.refuseInvite()
                            LogUtil.info(TAG, "1v1trace ll_close 接听方拒接")
                            viewModel.dataSource?.stopChat(true)
                        } else {
                            lifecycleScope.launch {
                                viewModel.dataSource?.cancelInvite()
                                finishActivity()
                            }
                        }
                    }

                    override fun onCloseLinkClick() {
                        // 主动挂断
                        LogUtil.info(TAG, "1v1trace onCloseLinkClick 主动挂断")
                        // Sends the close signal with 1 for a male user and 3 otherwise, then sets
                        // backPressLiveData to true so its observer opens the back-press tips
                        // dialog, whose action stops the chat.
                        viewModel.dataSource?.onCloseLinkSignal(if (UserGender.isMale()) 1 else 3)
                        viewModel.dataSource?.backPressLiveData?.value = true
                    }

                    override fun onClosePreviewClick() {
                        LogUtil.info(TAG, "1v1trace onClosePreviewClick 接通之前的关闭/打开摄像头 ${viewModel.cameraOpen}")
                        // Toggles the local preview before the link is live. With the camera open
                        // it stops the preview and sets switchPreviewLiveData and cameraLiveData
                        // to false; otherwise it starts the preview in the small frame if
                        // smallPreviewLiveData is true, else in the big frame, and sets both to
                        // true.
                        chatViewProperty?.run {
                            if (viewModel.cameraOpen) {
                                ThunderManager.stopPreview(true)
                                viewModel.dataSource?.switchPreviewLiveData?.value = false
                                viewModel.dataSource?.cameraLiveData?.value = false
                            } else {
                                if (viewModel.dataSource?.smallPreviewLiveData?.value.orFalse()) {
                                    LogUtil.info(TAG, "startPreView isSmallPreview true")
                                    findViewById<RadiusFrameLayout>(R.id.fl_small)?.let {
                                        ThunderManager.startPreview(it)
                                    }
                                } else {
                                    LogUtil.info(TAG, "startPreView isSmallPreview false")
                                    findViewById<RadiusFrameLayout>(R.id.fl_big)?.let {
                                        ThunderManager.startPreview(it, false)
                                    }
                                }

                                viewModel.dataSource?.switchPreviewLiveData?.value = true
                                viewModel.dataSource?.cameraLiveData?.value = true
                                // Called right after starting the preview, in the same order as in
                                // the switchPreviewLiveData observer.
                                ServiceHub.getService(IVideoBeautyService::class.java)?.setEffectRenderLocalDataWhenStartPreview()
                            }
                        }
                    }

                    override fun onFinishClick() {
                        // 结束后点击结束
                        LogUtil.info(TAG, "1v1trace onFinishClick 结束后点击结束")
                        finishActivity()
                    }

                    override fun onMinimizeClick() {
                        LogUtil.info(TAG, "1v1trace onMinimizeClick 点击最小化")
                        // Minimizes through the IMinimizeDS service, then shows the minimize tip
                        // even if that service was missing.
                        viewModel.getService(IMinimizeDS::class.java)?.minimize(ctx)
                        VideoChatUtils.showMinimizeTip()
                    }

                    override fun onMoneyAddClick() {
                        LogUtil.info(TAG, "1v1trace onMoneyAddClick 点击充值")
                        // Face-mask call states charge through FACE_MASK_CHARGE, every other state
                        // through CHAT_1V1_ADD.
                        val isFaceMask = viewModel.callState.isFaceMaskCallType
                        ServiceHub.getService(IPayUIService::class.java)?.showPay(
                            ctx,
                            source = if (isFaceMask) IPaySource.FACE_MASK_CHARGE else IPaySource.CHAT_1V1_ADD
                        )
                    }

                    override fun onMuteClick() {
                        // 静音
                        LogUtil.info(TAG, "1v1trace onMuteClick 静音按钮点击")
                        // operateMic toggles the mic for the own uid; micLiveData is read straight
                        // after it, and true gives setMicState(2) while false or null gives 1.
                        viewModel.dataSource?.operateMic(AccountUtil.getMyUid())
                        VideoChatUtils.setMicState(if (viewModel.dataSource?.micLiveData?.value == true) 2 else 1)
                    }

                    override fun onReportClick() {
                        LogUtil.info(TAG, "1v1trace onReportClick 举报 ${viewModel.isLinkReady}")
                        // The third argument is 2 once the link is ready and 1 before it.
                        ServiceHub.getService(IOrderPunish::class.java)?.show1V1ReportDialog(
                            ctx,
                            viewModel.targetUid,
                            if (viewModel.isLinkReady) 2 else 1,
                            viewModel.linkId
                        )
                    }

                    override fun onSpeakerClick() {
                        // 扬声器点击
                        LogUtil.info(TAG, "1v1trace onSpeakerClick 扬声器点击")
                        viewModel.dataSource?.switchSpeaker()
                    }

                    override fun onStickersClick() {
                        LogUtil.info(TAG, "1v1trace onStickersClick 美颜按钮点击")
                        BeautyPanel().show(activity)
                    }

                    override fun onSwitchCameraClick() {
                        // 切换前后摄像头
                        LogUtil.info(TAG, "1v1trace onSwitchCameraClick 切换前后置摄像头")
                        viewModel.dataSource?.switchCamera()
                    }

                    override fun onSwitchPreviewClick() {
                        // 切换大小屏
                        LogUtil.info(TAG, "1v1trace onSwitchPreviewClick 切换大小屏")
                        // Switching happens only while LIVING; in a face-mask call whose
                        // curCostType is 2 it shows a toast and returns without touching the
                        // frames.
                        if (viewModel.linkStatus == LinkStatus.LIVING) {
                            if (viewModel.callState.isFaceMaskCallType) {
                                if (viewModel.getService(IRevenueDS::class.java)?.curCostType == 2) {
                                    LogUtil.info(TAG, "face mask play type can not switch camera preview.")
                                    ToastUtils.showToastRes(R.string.face_mask_cant_switch_video_tips)
                                    return
                                }
                            }
                            // The value is flipped, and the flipped value is what toggleVideoArea
                            // and updateCameraStatus receive. For example, if smallPreviewLiveData
                            // was false, it becomes true, and both calls get true.
                            val isSmallPreview = !viewModel.dataSource?.smallPreviewLiveData?.value.orFalse()
                            viewModel.dataSource?.smallPreviewLiveData?.value =
                                isSmallPreview
                            // toggleVideoArea moves the local and remote streams to the frames for
                            // the new value before updateCameraStatus redraws the camera state.
                            toggleVideoArea(isSmallPreview)
                            chatViewProperty?.updateCameraStatus(
                                viewModel.cameraOpen,
                                viewModel.targetUserCameraOpen,
                                isSmallPreview,
                                viewModel.dataSource?.linkStatus?.value ?: LinkStatus.PRE
                            )
                        }
                    }
                })
            }

            (view as? ViewGroup)?.addView(chatViewProperty)
            // These observers use the activity as owner rather than the view lifecycle, so they
            // outlive the view until onDestroyView removes them.
            viewModel.dataSource?.linkStatus?.observe(ctx) {
                LogUtil.info(TAG, "1v1trace viewModel.linkStatus update $it")
                // The view receives every status first; the when below acts only on PRE, LIVING
                // and END.
                chatViewProperty?.updateLinkStatus(it)
                when (it) {
                    LinkStatus.PRE -> {
                        // In PRE the callee vibrates unless auto-accepting, and playRingtone
                        // starts the tone, which onComplete replays until LIVING.
                        vibrateIfNeeded()
                        playRingtone()
                    }
                    LinkStatus.LIVING -> {
                        // isConnected is what the END branch checks to choose between the end view
                        // and finishing the activity, so it must be set on entering LIVING.
                        viewModel.dataSource?.isConnected = true
                        viewModel.dataSource?.acceptInvite()
                        chatViewProperty?.updateCameraConfig(
                            it,
                            viewModel.dataSource?.cameraConfig.nonNullLong()
                        )
                        // The confession gift bar is set up on each transition into LIVING.
                        initConfessionGiftBar(ctx)
                        LoadingDialogUtil.dismiss(ctx)
                        stopRingAndAudio()
                        chatViewProperty?.updateCameraStatus(
                            viewModel.cameraOpen,
                            viewModel.targetUserCameraOpen,
                            viewModel.dataSource?.smallPreviewLiveData?.value.orFalse(),
                            LinkStatus.LIVING
                        )
                        // Completes the first gate waited on by showMatchSucTips; completing an
                        // already completed Job has no effect.
                        completableJobs.first.complete()
                        // Only male users reach showCivilizationReminderIfNeeded here.
                        if (UserGender.isMale()) {
                            viewModel.dataSource?.showCivilizationReminderIfNeeded()
                        }
                    }
                    LinkStatus.END -> {
                        // Open dialogs are cleared unless the room is minimized, see
                        // dismissChatFinishDialogs.
                        dismissChatFinishDialogs()
                        stopRingAndAudio()
                        LogUtil.info(TAG, "1v1trace  update isConnected ${viewModel.dataSource?.isConnected}")
                        if (viewModel.dataSource?.isConnected.isTrue()) {
                            var triggerReport = false
                            // triggerReport starts from hasTriggerReport for a male user whose
                            // link was ready. Example: hasTriggerReport false, endLinkType 2, not
                            // a face-mask call and shouldReportDurationTooShort true gives true;
                            // with endLinkType 1 it stays false. A female user, or a link that was
                            // never ready, always gets false.
                            if (UserGender.isMale() && viewModel.isLinkReady) {
                                triggerReport = viewModel.getService(IFaceMonitorDS::class.java)?.hasTriggerReport() ?: false
                                if (!triggerReport &&
                                    viewModel.dataSource?.endLinkType == 2 &&
                                    !viewModel.callState.isFaceMaskCallType &&
                                    viewModel.getService(IFaceMonitorDS::class.java)?.shouldReportDurationTooShort.orFalse()
                                ) {
                                    LogUtil.info(TAG, "对面女户没有触发露脸提示，但女户xx秒内主动挂断")
                                    triggerReport = true
                                }
                            }
                            LogUtil.info(TAG, "1v1trace showChatEndView endLinkType = ${viewModel.dataSource?.endLinkType}, triggerReport $triggerReport connectId:${viewModel.dataSource?.connectId}")
                            chatViewProperty?.showChatEndView(
                                viewModel.dataSource?.isPayer.isTrue(),
                                viewModel.dataSource?.isIncome.isTrue(),
                                viewModel.dataSource?.endLinkType.nonNullInt(),
                                triggerReport,
                                viewModel.dataSource?.connectId.nonNullLong(),
                                viewModel.callState
                            )
                            // fetchPreMaskedInfo runs in the activity's lifecycleScope, while
                            // ChatEndViewTask runs in this fragment's lifecycleScope.
                            ServiceHub.getService(IHomeService::class.java)?.fetchPreMaskedInfo(ctx.lifecycleScope)
                            lifecycleScope.launch { ChatEndViewTask(ctx, this@LinkComponent).run() }
                        } else {
                            LogUtil.info(TAG, "1v1trace viewModel.isCall:${viewModel.isCall} 主动退出或对面挂断（可能点击接听的瞬间对面挂断了等）")
                            // Never connected: the callee finishes directly, while the caller
                            // first cancels its invite inside a coroutine.
                            if (!viewModel.isCall) {
                                finishActivity()
                            } else {
                                lifecycleScope.launch {
                                    viewModel.dataSource?.cancelInvite()
                                    finishActivity()
                                }
                            }
                        }
                    }
                    else -> {}
                }
            }
            viewModel.dataSource?.revenueFrozenLiveData?.observe(ctx) {
                LogUtil.info(TAG, "1v1trace showRevenueFrozenDialog")
                // Both dialog callbacks end the screen the same way.
                ServiceHub.getService(IVideoChatUIService::class.java)?.showRevenueFrozenDialog(
                    ctx,
                    { finishActivity() },
                    { finishActivity() }
                )
            }
            viewModel.dataSource?.unlockMessageLiveData?.observe(ctx) {
                LogUtil.info(TAG, "1v1trace showUnlockVideoChatMessage")
                ServiceHub.getService(IIMChatService::class.java)?.showUnlockVideoChatDialog(
                    ctx,
                    viewModel.targetUid,
                    viewModel.dataSource?.businessType?.value.nonNullInt(),
                    it
                ) {
                    finishActivity()
                }
            }

            viewModel.dataSource?.inviteTooFrequentlyLiveData?.observe(ctx) { inviteTooFrequentlyMessage ->
                LogUtil.info(TAG, "1v1trace inviteTooFrequentlyMessage")
                // The parse result is forced with !!, so a null result throws inside the try and
                // falls back to the default title and content, exactly as malformed JSON does.
                val sendInviteDialogData = try {
                    JsonUtils.parse(inviteTooFrequentlyMessage, SendInviteDialogData::class.java)!!
                } catch (e: Exception) {
                    SendInviteDialogData(
                        ResourceUtils.getString(R.string.video_chat_call_too_frequently),
                        ResourceUtils.getString(R.string.video_chat_call_too_frequently_content)
                    )
                }
                // hideCancel leaves only the confirm button, and confirming finishes the activity.
                CommonDialog.Builder()
                    .title(sendInviteDialogData.title)
                    .content(sendInviteDialogData.content)
                    .hideCancel(true)
                    .confirmText(ResourceUtils.getString(R.string.room_notice_konw))
                    .confirmListener(object : CommonDialog.Builder.OnConfirmListener {
                        override fun onConfirm() {
                            finishActivity()
                        }
                    }).build().show(ctx)
            }

            viewModel.dataSource?.inviteErrorToastLiveData?.observe(ctx) {
                LogUtil.info(TAG, "1v1trace inviteErrorToastMessage $it")
                ToastUtils.showToast(it)
            }

            viewModel.dataSource?.finishActivityLiveData?.observe(ctx) {
                LogUtil.info(TAG, "1v1trace observe finishActivity")
                finishActivity()
            }

            // distinctUntilChanged drops repeated equal values, so setting true twice starts the
            // preview once. The small frame gets the preview when smallPreviewLiveData is true;
            // the big frame uses startPreview(it, false).
            viewModel.dataSource?.switchPreviewLiveData?.distinctUntilChanged()?.observe(ctx) { isOpen ->
                LogUtil.info(TAG, "initViews startPreview")
                chatViewProperty?.run {
                    if (isOpen) {
                        if (viewModel.dataSource?.smallPreviewLiveData?.value.orFalse()) {
                            LogUtil.info(TAG, "startPreView isSmallPreview true")
                            findViewById<RadiusFrameLayout>(R.id.fl_small)?.let {
                                ThunderManager.startPreview(it)
                            }
                        } else {
                            LogUtil.info(TAG, "startPreView isSmallPreview false")
                            findViewById<RadiusFrameLayout>(R.id.fl_big)?.let {
                                ThunderManager.startPreview(it, false)
                            }
                        }
                        ServiceHub.getService(IVideoBeautyService::class.java)?.setEffectRenderLocalDataWhenStartPreview()
                    } else {
                        ThunderManager.stopPreview(true)
                    }
                }
            }

            // This is registered without an owner, so it receives values in any lifecycle state.
            // onDestroyView removes it.
            loadRemoteVideoObserver?.let { viewModel.dataSource?.loadRemoteVideoLiveData?.removeObserver(it) }
            loadRemoteVideoObserver = Observer<Boolean> { isLoad ->
                LogUtil.info(TAG, "1v1trace loadRemoteVideoStream viewModel.targetUid: " + viewModel.targetUid)
                if (isLoad) {
                    chatViewProperty?.run {
                        val flBig = findViewById<RadiusFrameLayout>(R.id.fl_big)
                        val flSmall = findViewById<RadiusFrameLayout>(R.id.fl_small)
                        // Both frames are required. Remote video goes into the frame the local
                        // preview is not using: smallPreviewLiveData true puts it in the big
                        // frame, false or null in the small one. Either way surfaces in the small
                        // frame are put on top and those in the big frame are not, so the small
                        // frame stays visible above the big one.
                        if (flBig != null && flSmall != null) {
                            viewModel.dataSource?.addRemoteVideoStream(
                                if (viewModel.dataSource?.smallPreviewLiveData?.value.orFalse()) flBig else flSmall
                            )
                            setSurfaceViewsOnTop(flSmall, true)

                            setSurfaceViewsOnTop(flBig, false)
                        }
                    }
                }
            }.also { viewModel.dataSource?.loadRemoteVideoLiveData?.observeForever(it) }

            viewModel.dataSource?.backPressLiveData?.observe(ctx) {
                LogUtil.info(TAG, "1v1trace showBackPressTipsDialog $it")
                // Only a true value opens the dialog; false is ignored.
                if (it) {
                    ShowBackPressTipsDialog(ctx, viewModel) {
                        viewModel.dataSource?.stopChat(true)
                    }.action(null)
                }
            }

            viewModel.dataSource?.minimizeLiveData?.observe(ctx) {
                chatViewProperty?.updateMinimizeIcon(it)
            }

            viewModel.dataSource?.micLiveData?.observe(ctx) {
                LogUtil.info(TAG, "1v1trace micOpen ${viewModel.dataSource?.micLiveData?.value}")
                chatViewProperty?.updateMicStatus(it)
            }

            viewModel.dataSource?.cameraLiveData?.observe(ctx) {
                LogUtil.info(TAG, "1v1trace viewModel.cameraOpen ${viewModel.cameraOpen}")
                chatViewProperty?.run {
                    // The new own-camera value is combined with the current target camera and
                    // preview size; an unknown link status counts as PRE.
                    updateCameraStatus(
                        it,
                        viewModel.targetUserCameraOpen,
                        viewModel.dataSource?.smallPreviewLiveData?.value.orFalse(),
                        viewModel.linkStatus ?: LinkStatus.PRE
                    )
                }
            }

            viewModel.dataSource?.isSpeakerOn?.observe(ctx) {
                LogUtil.info(TAG, "1v1trace isSpeakerOn ${viewModel.dataSource?.isSpeakerOn}")
                chatViewProperty?.updateSpeakerStatus(it)
            }
            viewModel.dataSource?.targetCameraLiveData?.observe(ctx) {
                LogUtil.info(TAG, "1v1trace viewModel.targetUserCameraOpen ${viewModel.targetUserCameraOpen}")

                chatViewProperty?.run {
                    updateCameraStatus(
                        viewModel.cameraOpen,
                        it,
                        viewModel.dataSource?.smallPreviewLiveData?.value.orFalse(),
                        viewModel.linkStatus ?: LinkStatus.PRE
                    )
                }
            }
            // Refreshes the header and camera state from current LiveData values, each null read
            // as false and status as PRE, completes the second gate for showMatchSucTips, and may
            // start the pay tips through observeRevenueStartLiveTime.
            viewModel.getService(IUserInfoDS::class.java)?.targetUserInfo?.observe(ctx) {
                LogUtil.info(TAG, "updateTargetUserInfo $it")
                chatViewProperty?.updateTargetUserInfo(it)
                chatViewProperty?.run {
                    updateCameraStatus(
                        viewModel.dataSource?.cameraLiveData?.value.orFalse(),
                        viewModel.dataSource?.targetCameraLiveData?.value.orFalse(),
                        viewModel.dataSource?.smallPreviewLiveData?.value.orFalse(),
                        viewModel.dataSource?.linkStatus?.value ?: LinkStatus.PRE
                    )
                }
                completableJobs.second.complete()
                observeRevenueStartLiveTime(it)
            }

            viewModel.dataSource?.dataRespLiveData?.observe(ctx) { dataResp ->
                LogUtil.info(TAG, "1v1trace dataRespLiveData $dataResp")
                // After each data response updates cost or income, checkBalance runs on the IO
                // dispatcher in GlobalScope, outside this fragment's lifecycle.
                chatViewProperty?.showCostOrIncome(dataResp)
                GlobalScope.launch(Dispatchers.IO) {
                    viewModel.dataSource?.checkBalance(ctx)
                }
            }

            viewModel.dataSource?.moneyNotEnoughLiveData?.observe(ctx) {
                LogUtil.info(TAG, "1v1trace showMoneyNotEnoughDialog ${viewModel.dataSource?.moneyNotEnoughLiveData}")

                val service = ServiceHub.getService(IPayUIService::class.java)
                service?.let {
                    // Only onFail acts: the caller cancels its invite in a coroutine and then
                    // finishes, the callee stops the chat; success, start and status callbacks do
                    // nothing.
                    val callback = object : IPayCallback<String> {
                        override fun onSuccess(result: String?, callBackBean: PayCallBackBean?) {
                        }

                        override fun onFail(code: Int, failReason: String?, callBackBean: PayCallBackBean?) {
                            LogUtil.info(TAG, "1v1trace showMoneyNotEnoughDialog code$code failReason$failReason")
                            if (viewModel.isCall) {
                                lifecycleScope.launch {
                                    viewModel.dataSource?.cancelInvite()
                                    finishActivity()
                                }
                            } else {
                                viewModel.dataSource?.stopChat(true)
                            }
                        }

                        override fun onPayStart() {
                        }

                        override fun onPayStatus(status: PurchaseStatus, callBackBean: PayCallBackBean?) {
                        }
                    }
                    val attrs = mutableMapOf<String, String>()
                    attrs["money_not_enough"] = "1"
                    // The pay source is ANSWERORCALLVIDEOFAIL for a video chat and
                    // ANSWERORCALLAUDIOFAIL otherwise, and extraMap carries money_not_enough set
                    // to "1".
                    val source = if (viewModel.dataSource?.isVideoChat.isTrue())
                        IPaySource.ANSWERORCALLVIDEOFAIL else
                        IPaySource.ANSWERORCALLAUDIOFAIL

                    it.showPay(
                        ctx,
                        payCallback = callback,
                        onDismiss = {
                            LogUtil.info(TAG, "showMoneyNotEnoughDialog dismiss $ctx")
                        },
                        extraMap = attrs,
                        source = source
                    )
                }
            }

            viewModel.dataSource?.inviteErrorLiveData?.observe(ctx) {
                LogUtil.info(TAG, "1v1trace showToastOnOtherInviteError ${it?.extend} ${it?.message}")
                showToastOnInviteError(it)
            }

            viewModel.dataSource?.noLivePermissionLiveData?.observe(ctx) {
                ShowNoLivePermissionDialog(viewModel, it).action(null)
            }

            viewModel.dataSource?.acceptLinkLiveData?.observe(ctx) {
                LogUtil.info(TAG, "1v1trace acceptLinkLiveData $it")
                // The flag is reset to false before acting, so a LiveData that redelivers its last
                // value to a new observer does not trigger acceptLink a second time.
                if (it) {
                    viewModel.dataSource?.acceptLinkLiveData?.value = false
                    acceptLink()
                }
            }
            viewModel.dataSource?.callLiveData?.observe(ctx) {
                LogUtil.info(TAG, "1v1trace callLiveData $it isCall ${viewModel.isCall}.")
                // Reset in the same way as acceptLinkLiveData so the invite is sent once;
                // sendInvite runs in this fragment's lifecycleScope.
                if (it) {
                    viewModel.dataSource?.callLiveData?.value = false
                    lifecycleScope.launch {
                        viewModel.dataSource?.sendInvite()
                    }
                }
            }
            viewModel.dataSource?.show106DialogLiveData?.observe(ctx) {
                LogUtil.info(TAG, "1v1trace show106Dialog $it")
                show106Dialog(it)
            }

            viewModel.dataSource?.show107DialogLiveData?.observe(ctx) {
                LogUtil.info(TAG, "1v1trace show107Dialog $it")
                show107Dialog(it)
            }
            viewModel.dataSource?.unlockVideoChatLiveData?.observe(ctx) {
                LogUtil.info(TAG, "1v1trace showUnlockVideoChatDialog $it")
                showUnlockVideoChatDialog(it)
            }
            // A callee without inviteUnicast stops the chat and leaves the let block, so none of
            // the observers below are registered and the camera config query is skipped; code
            // after the block still runs.
            if (!viewModel.isCall && viewModel.dataSource?.inviteUnicast == null) {
                LogUtil.info(TAG, "1v1trace 被邀请方，邀请信息确认空，退出")
                viewModel.dataSource?.stopChat(true)
                return@let
            }

            viewModel.dataSource?.inviteUnicast?.extend?.let { extend ->
                LogUtil.info(TAG, "1v1trace mInviteLiveinterconnectUnicast $extend ${viewModel.isCall}")
                // For the callee only: sends an event carrying the current user's gender and "2"
                // for video or "1" otherwise, then logs the payer uid parsed from extend.
                if (!viewModel.isCall) {
                    ServiceHub.getService(IUserService::class.java)?.getCurrentUserInfo()?.let { currentUserInfo ->
                        ServiceHub.getService(IHiido::class.java)?.sendEvent(
                            "20604", "0001", currentUserInfo.gender.toString(), "",
                            if (viewModel.businessType.isVideo.isTrue()) "2" else "1"
                        )
                    }

                    val payPhoneExtend: PayPhoneExtend = VideoChatUtils.getPayPhoneExtend(extend)
                    LogUtil.info(TAG, "mIsAudienceAcceptData() payerUid: " + payPhoneExtend.payerUid + ", myUid: " + AccountUtil.getMyUid())
                }
            }
            viewModel.dataSource?.makeMoneyTipsLiveData?.observe(ctx) { tips ->
                if (tips.isNotBlank() && viewModel.dataSource?.isIncome.isTrue()) {
                    chatViewProperty?.showMakeMoneyText(tips)
                    ctx.lifecycleScope.launch {
                        chatViewProperty?.hideMakeMoneyText()
                    }
                }
            }
            viewModel.getService(IFaceMaskDS::class.java)?.faceMaskProgressViewVisibilityLiveData?.observe(ctx) {
                LogUtil.info(TAG, "updateFaceMaskProgressViewVisibility $it")
                chatViewProperty?.updateFaceMaskProgressViewVisibility(it)
            }
            viewModel.getService(IRevenueDS::class.java)?.let { revenueDS ->
                revenueDS.startLiveTimeData.observe(ctx) { startLiveTime ->
                    viewModel.dataSource?.civilizationHelper?.let { civilizationHelper ->
                        val shouldShowReminder = (viewModel.businessType == BusinessType.VIDEO_1V1 &&
                                startLiveTime > 5000L &&
                                !CommonPref.instance().getBoolean(CivilizationHelper.spKey, false)).isTrue()
                        if (shouldShowReminder) {
                            viewModel.dataSource?.civilizationLiveData?.value = true
                        } else if (civilizationHelper.shouldDismiss(startLiveTime)) {
                            viewModel.dataSource?.civilizationLiveData?.value = false
                            viewModel.dataSource?.civilizationTip = null
                        }
                    }

                    // Applies only with free time in a face-mask call; milliseconds become whole
                    // seconds, so startLiveTime 12345 gives 12, and expireTime is divided by 1000
                    // the same way.
                    if (revenueDS.freeTime > 0 && viewModel.callState.isFaceMaskCallType) {
                        LogUtil.info(TAG, "updateFaceMaskProgressViewStatus $revenueDS")
                        chatViewProperty?.updateFaceMaskProgressViewStatus(
                            FaceMaskDataSource.FaceMaskProgressViewStatus(
                                (startLiveTime / 1000).toInt(),
                                revenueDS.expireTime / 1000
                            )
                        )
                    }
                }
                revenueDS.moneyData.observe(ctx) {
                    LogUtil.info(TAG, "showLeftTopMoneyView $it")
                    chatViewProperty?.showLeftTopMoneyView(it)
                }
            }

            viewModel.getService(IFaceMaskDS::class.java)?.showFaceMaskCoverData?.observe(ctx) {
                // only when the target user is female
                if (viewModel.dataSource?.targetUserInfo?.gender == 0) {
                    chatViewProperty?.updateFaceMaskCoverVisibility(it)
                }
            }

            viewModel.dataSource?.intimacyLiveData?.observe(ctx) {
                LogUtil.info(TAG, "updateIntimacy $it")
                chatViewProperty?.updateIntimacy(it)
                // While still in PRE, an intimacy update also reapplies the camera config.
                if (LinkStatus.PRE == viewModel.linkStatus) {
                    chatViewProperty?.updateCameraConfig(LinkStatus.PRE, viewModel.dataSource?.cameraConfig.nonNullLong())
                }
            }
            viewModel.dataSource?.recommendUserLiveData?.observe(ctx) {
                LogUtil.info(TAG, "1v1trace showRecommendUser $it")
                chatViewProperty?.showRecommendUser(it)
            }
            // Pay relation is queried for video chats only.
            if (viewModel.dataSource?.isVideoChat.isTrue()) {
                viewModel.dataSource?.queryPayRelation()
            }
            ServiceHub.getService(ILoginService::class.java)?.observeKickOutLiveData(ctx) {
                LogUtil.info(TAG, "1v1trace observeKickOutLiveData $it")
                // Only true stops the chat; false and null are ignored.
                if (it == true) {
                    viewModel.dataSource?.stopChat(true)
                }
            }
            ZeusRoom.networkQualityLiveData.observe(ctx) {
                // Shows the toast on every update whose isPoor is true; a null quality counts as
                // not poor.
                if (it?.isPoor.orFalse()) {
                    LogUtil.info(TAG, "1v1trace 网络环境较差，通话将受到影响")
                    ToastUtils.showToastRes(R.string.room_networkerrortoast_1v1)
                }
            }
            // This observer is bound to viewLifecycleOwner, unlike the activity-owned ones, so it
            // stops with the view; a null value does nothing.
            viewModel.dataSource?.civilizationLiveData?.observe(viewLifecycleOwner) {
                LogUtil.info(TAG, "1v1trace showCivilizationReminderDialog $it")
                when (it) {
                    null -> {
                    }
                    true -> showCivilizationReminder()
                    false -> dismissCivilizationReminder()
                }
            }
            viewModel.dataSource?.blackScreenLiveData?.observe(ctx) {
                LogUtil.info(TAG, "1v1trace showVideoBlackScreenDialog $it")
                if (it) {
                    // blackScreenTips is cleared before the dialog is shown, and only on true.
                    viewModel.dataSource?.blackScreenTips = null
                    showBlackScreenTips()
                }
            }

            // For a female callee whose link is ready: when cameraConfig is already something
            // other than -1 nothing happens; otherwise queryCameraConfig runs and, if the value is
            // still -1 and the status is PRE, the view is updated with -1.
            if (!viewModel.isCall && viewModel.isLinkReady && !UserGender.isMale()) {
                ctx.lifecycleScope.launch {
                    if (viewModel.dataSource?.cameraConfig.nonNullLong() != -1L) {
                        return@launch
                    }

                    viewModel.dataSource?.queryCameraConfig()

                    if (viewModel.dataSource?.cameraConfig.nonNullLong() == -1L) {
                        LogUtil.info(TAG, "获取失败了，默认还是给女户展示关闭摄像头按钮")

                        val status = LinkStatus.PRE
                        if (status == viewModel.linkStatus) {
                            chatViewProperty?.updateCameraConfig(status, viewModel.dataSource?.cameraConfig.nonNullLong())
                        }
                    }
                }
            }
            LogUtil.info(TAG, "initViews end")
        }
        // Uses the fragment as owner, outside the activity block. With free time, remainTime =
        // freeTimeEnd - startLiveTime, e.g. 60000 - 45000 = 15000. costType 2 also shows the
        // face-mask progress unless faceMaskDropDownGiftFlag is set; other cost types, or no free
        // time, hide it. Without freeTimeInfo that part is skipped, but updateStartLiveTime still
        // runs.
        viewModel.revenueSource?.startLiveTimeData?.observe(this) { startLiveTime ->
            viewModel.revenueSource?.freeTimeInfo?.value?.let { info ->
                if (info.freeTime > 0) {
                    val remainTime = info.freeTimeEnd - startLiveTime
                    if (info.costType == 2) {
                        chatViewProperty?.updateFreeRemainTime(remainTime, info.costType)
                        viewModel.getService(IFaceMaskDS::class.java)?.let { faceMaskDS ->
                            if (!faceMaskDS.faceMaskDropDownGiftFlag) {
                                faceMaskDS.faceMaskProgressViewVisibilityLiveData?.value = true
                            }
                        }
                    } else {
                        chatViewProperty?.updateFreeRemainTime(remainTime, info.costType)
                        viewModel.getService(IFaceMaskDS::class.java)?.faceMaskProgressViewVisibilityLiveData?.value = false
                    }
                } else {
                    chatViewProperty?.updateFreeRemainTime(0L, info.costType)
                    viewModel.getService(IFaceMaskDS::class.java)?.faceMaskProgressViewVisibilityLiveData?.value = false
                }
            }
            chatViewProperty?.updateStartLiveTime(startLiveTime)
        }
        showMatchSucTips()
    }

    /**
     * Playback-complete callback of AudioPlayStateListener: unless the link is LIVING, it stops
     * and replays the ringtone, so the tone repeats after each completed playback until the call
     * connects.
     */
    override fun onComplete() {
        if (viewModel.linkStatus == LinkStatus.LIVING) {
            LogUtil.info(TAG, "onComplete() but already living")
            return
        }
        LogUtil.info(TAG, "onComplete() start again")
        activity?.let {
            ServiceHub.getService(IMediaService::class.java)?.stopAudioPlay(it)
            playRingtone()
        }
    }

    /**
     * onCancel, onError and onPlayTick take no action here.
     */
    override fun onCancel() {}

    override fun onError() {}

    override fun onPlayTick(p0: Int, p1: Int) {
    }

    override fun prepared() {
        LogUtil.info(TAG, "playVoice() prepared()")
    }

    /**
     * Releases the data source held by the view model.
     */
    override fun onRelease() {
        viewModel.dataSource?.release()
    }

    /**
     * Nothing is accepted if IBizSwitchService or its verifier is missing. The callback clears the
     * local reference and then calls acceptCall with the activity captured at the start.
     */
    private fun acceptLink() {
        val ctx = activity ?: return
        var realIdentify: IRealIdentifySwitchVerify? =
            ServiceHub.getService(IBizSwitchService::class.java)?.createRealIdentifySwitchVerify()
        realIdentify?.setVerifyCompleteCallback {
            realIdentify = null
            viewModel.dataSource?.acceptCall(ctx)
        }
        realIdentify?.startVerify(8)
    }

    /**
     * With auto-accept any playing audio is stopped instead of ringing; otherwise caller and
     * callee get different tones, with this component as listener so onComplete can replay them.
     */
    private fun playRingtone() {
        val ctx = activity ?: return
        if (viewModel.dataSource?.isAutoAccept.isTrue()) {
            ServiceHub.getService(IMediaService::class.java)?.stopAudioPlay(ctx)
        } else {
            ServiceHub.getService(IMediaService::class.java)?.playAudio(
                if (viewModel.isCall) "http://cdn.example/common/video_chat/voice/mp3_phone.aac" else "http://cdn.example/common/video_chat/voice/mp3_answer_phone.aac",
                ctx,
                this
            )
        }
    }

    /**
     * Skipped while the room is minimized. Otherwise it walks the activity's fragments and one
     * level of their children and dismisses every added BaseBottomSheetDialog or BaseDialog; the
     * PUNISH_NOTICES_DIALOG tag exempts child fragments only. dismissAllowingStateLoss lets this
     * run after state has been saved.
     */
    private fun dismissChatFinishDialogs() {
        if (viewModel.dataSource?.minimizeDs?.isMinimize.orFalse()) {
            LogUtil.info(TAG, "chatFinishDismissAllDialogs minimize room, ignore clear dialogs.")
            return
        }
        activity?.let {
            val fragmentList = it.supportFragmentManager.fragments
            for (fragment in fragmentList) {
                if (!fragment.isAdded) continue
                val childFragmentList = fragment.childFragmentManager.fragments
                for (childFragment in childFragmentList) {
                    if (!childFragment.isAdded) continue
                    val isPunishNotice = childFragment.tag == "PUNISH_NOTICES_DIALOG"
                    if (!isPunishNotice &&
                        (childFragment is BaseBottomSheetDialog ||
                            childFragment is BaseDialog)
                    ) {
                        (childFragment as DialogFragment).dismissAllowingStateLoss()
                    }
                }
                if (fragment is BaseBottomSheetDialog ||
                    fragment is BaseDialog) {
                    (fragment as DialogFragment).dismissAllowingStateLoss()
                }
            }
        }
    }

    /**
     * Only for isNewVQMVideo. On dataSource.scope (nothing happens if it is null) it waits until
     * the link has gone live and target user info has arrived, in either order, then shows the
     * tips on the main thread.
     */
    private fun showMatchSucTips() {
        if (!viewModel.businessType.isNewVQMVideo) {
            return
        }
        viewModel.dataSource?.scope?.launch {
            completableJobs.first.join()
            completableJobs.second.join()
            withContext(Dispatchers.Main) {
                chatViewProperty?.showMatchSuccessTips()
            }
        }
    }

    /**
     * Only the callee vibrates, and not when the call is auto-accepted.
     */
    private fun vibrateIfNeeded() {
        if (!viewModel.isCall && !viewModel.dataSource?.isAutoAccept.isTrue()) {
            VibratorUtil.startVibrate()
        }
    }

    /**
     * Stops vibration and audio together; nothing happens while detached.
     */
    private fun stopRingAndAudio() {
        activity?.let {
            VibratorUtil.stopVibrate()
            ServiceHub.getService(IMediaService::class.java)?.stopAudioPlay(it)
        }
    }

    /**
     * Marks the reminder as shown before showing it; dismissCivilizationReminder finds it again by
     * the same tag.
     */
    private fun showCivilizationReminder() {
        viewModel.dataSource?.civilizationHelper?.run {
            isCivilizationShown = true
        }
        CivilizationReminderDialog().show(
            requireActivity().supportFragmentManager,
            CivilizationReminderDialog.TAG
        )
    }

    private fun dismissCivilizationReminder() {
        val fragment = requireActivity().supportFragmentManager.findFragmentByTag(CivilizationReminderDialog.TAG)
        fragment?.let {
            (fragment as BaseDialog).dismiss()
        }
    }

    /**
     * The notice-bar observer calls initShow when the bar should show but is not visible, hides
     * the bar when shouldShow is false or null, and leaves a visible bar alone. The bar is then
     * bound to its data source, shown once, and its right button opens the gift popup.
     */
    private fun initConfessionGiftBar(owner: LifecycleOwner) {
        val holder: ConfessionGiftMngrHolder? = ServiceHub.getService(IHomeService::class.java)
        holder?.let {
            chatViewProperty?.findViewById<ConfessionGiftScrollBar>(R.id.chat_video_confession_bar)?.let { targetView ->
                holder.addNoticeBarObserver(owner) { shouldShow ->
                    if (shouldShow) {
                        val barVisible = chatViewProperty
                            ?.findViewById<ConfessionGiftScrollBar>(R.id.chat_video_confession_bar)
                            ?.visibility == View.VISIBLE
                        if (!barVisible) {
                            targetView.initShow()
                            return@addNoticeBarObserver
                        }
                    }
                    if (!shouldShow.orFalse()) {
                        chatViewProperty?.findViewById<ConfessionGiftScrollBar>(R.id.chat_video_confession_bar)
                            ?.visibility = View.GONE
                    }
                }
                holder.setConfessionGiftDataSource(targetView)
                targetView.initShow()
                targetView.setRightBtnClickListener {
                    showConfessionGiftPopupWin()
                }
            }
        }
    }

    /**
     * Returns without a popup when no confession gifts are cached or the bar view is missing. The
     * x offset places the popup near the bar's right edge: for a 1080 px wide bar and dp2px(135)
     * of 405 px, x is 675, and y is 5 dp below the anchor.
     */
    private fun showConfessionGiftPopupWin() {
        if (viewModel.dataSource?.cacheConfessionGiftInfos.isNullOrEmpty()) {
            LogUtil.info(TAG, "cacheConfessionGiftInfos is empty, not show.")
            return
        }
        chatViewProperty?.findViewById<ConfessionGiftScrollBar>(R.id.chat_video_confession_bar)?.let { targetView ->
            if (activity == null) {
                return
            }
            val dialog = ConfessionGiftPopupWindow(requireActivity())
            dialog.setData(
                viewModel.dataSource?.cacheConfessionGiftInfos ?: emptyList(),
                viewModel.dataSource?.targetUserInfo,
                2017
            )
            // Each gift is sent with playType 4 to the target user, and the popup is dismissed
            // after the send call whether or not an activity was available.
            dialog.setGiftSendHandler { gift ->
                activity?.let { act ->
                    val extendInfo = HashMap<String, Long>()
                    extendInfo["playType"] = 4L
                    ServiceHub.getService(IGiftUIService::class.java)?.sendGift(
                        act,
                        2017,
                        gift,
                        viewModel.dataSource?.targetUserInfo,
                        1,
                        viewModel.linkId,
                        extenndMap = extendInfo,
                        sendResultCallback = ConfessionGiftCallback(this, gift)
                    )
                }
                dialog.dismiss()
            }
            val offset = ScreenUtils.dp2px(135)
            dialog.showAsDropDown(targetView, targetView.right - targetView.left - offset, ScreenUtils.dp2px(5))
        }
    }

    /**
     * Reports giftLevel "2" for an advanced confession gift and "1" otherwise, with "1" for
     * success and "2" for failure; a missing target uid is reported as 0.
     */
    private fun reportConfessionGift(gift: GiftInfo, isSuccess: Boolean) {
        val targetUid = viewModel.dataSource?.targetUserInfo?.uid.nonNullLong()
        val isAdvanced = ServiceHub.getService(IRevenueConfigService::class.java)
            ?.isAdvancedConfessionGift(gift.type).orFalse()
        val giftLevel = if (isAdvanced) "2" else "1"
        ServiceHub.getService(IHiido::class.java)?.sendEvent(
            "55001", "0003", targetUid.toString(), giftLevel, if (isSuccess) "1" else "2"
        )
    }

    /**
     * Observers registered with the activity as owner would otherwise outlive the view, so those
     * on each LiveData in liveDataItems are removed, then the forever observer is dropped and the
     * view reference cleared.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        LogUtil.info(TAG, "1v1trace destroyView")
        activity?.let {
            LogUtil.info(TAG, "destroyView $it ${viewModel.dataSource?.liveDataItems?.size}")
            viewModel.dataSource?.liveDataItems?.forEach { observe ->
                (observe as? LiveData<*>)?.removeObservers(it)
            }
        }
        loadRemoteVideoObserver?.let { viewModel.dataSource?.loadRemoteVideoLiveData?.removeObserver(it) }
        loadRemoteVideoObserver = null
        chatViewProperty = null
    }

    /**
     * Returns early for a finishing or destroyed activity or missing frames. A new FrameLayout
     * becomes the target's preview container, the local preview goes to the small frame when
     * isSmallPreview is true and to the big frame otherwise, the remote stream takes the other
     * frame, and the small frame's surfaces are put on top.
     */
    private fun toggleVideoArea(isSmallPreview: Boolean) {
        LogUtil.info(TAG, "changeVideoArea, isSmallPreview = $isSmallPreview.")
        val ctx = activity ?: return
        if (ctx.isFinishing || ctx.isDestroyed) {
            return
        }

        val preview = FrameLayout(ctx)
        ThunderManager.areaViewModel.setPreviewContainer(viewModel.targetUid.toString(), preview)
        chatViewProperty?.run {
            val flSmall = findViewById<RadiusFrameLayout>(R.id.fl_small)
            val flBig = findViewById<RadiusFrameLayout>(R.id.fl_big)
            if (flSmall == null || flBig == null) {
                return
            }
            ThunderManager.setPreviewView(if (isSmallPreview) flSmall else flBig)
            viewModel.dataSource?.addRemoteVideoStream(if (isSmallPreview) flBig else flSmall)
            setSurfaceViewsOnTop(flSmall, true)

            setSurfaceViewsOnTop(flBig, false)
        }
    }

    /**
     * Recurses through nested ViewGroups and sets both z-order flags on every SurfaceView. The
     * range includes childCount, for which getChildAt returns null, so that index is skipped by
     * the null check.
     */
    private fun setSurfaceViewsOnTop(view: ViewGroup, isOnTop: Boolean) {
        for (i in 0..view.childCount) {
            val childView = view.getChildAt(i) ?: continue
            if (childView is ViewGroup) {
                setSurfaceViewsOnTop(childView, isOnTop)
            } else if (childView is SurfaceView) {
                childView.setZOrderOnTop(isOnTop)
                childView.setZOrderMediaOverlay(isOnTop)
            }
        }
    }

    /**
     * Unlike the too-frequent dialog, confirming here stops the chat instead of finishing the
     * activity directly.
     */
    private fun showInviteErrorDialog(sendInviteDialogData: SendInviteDialogData) {
        LogUtil.info(TAG, "showInviteErrorDialog $sendInviteDialogData")
        val ctx = activity ?: return

        CommonDialog.Builder()
            .title(sendInviteDialogData.title)
            .content(sendInviteDialogData.content)
            .hideCancel(true)
            .confirmText(ResourceUtils.getString(R.string.room_notice_konw))
            .confirmListener(object : CommonDialog.Builder.OnConfirmListener {
                override fun onConfirm() {
                    viewModel.dataSource?.stopChat(true)
                }
            }).build().show(ctx)
    }

    private fun showUnlockVideoChatDialog(msgContent: String) {
        val ctx = activity ?: return
        val service = ServiceHub.getService(IIMChatService::class.java)
        service?.showUnlockVideoChatDialog(ctx, viewModel.targetUid, viewModel.businessType.value, msgContent) {
            finishActivity()
        }
    }

    /**
     * Malformed or empty JSON falls back to the too-frequent title with the 106 content string;
     * the event is sent with "1" either way.
     */
    private fun show106Dialog(inviteUnicast: String) {
        val sendInviteDialogData = try {
            JsonUtils.parse(inviteUnicast, SendInviteDialogData::class.java)
        } catch (e: Exception) {
            LogUtil.error(TAG, "show106Dialog parse error")
            e.printStackTrace()
            null
        }
        showInviteErrorDialog(
            sendInviteDialogData
                ?: SendInviteDialogData(
                    ResourceUtils.getString(R.string.video_chat_call_too_frequently),
                    ResourceUtils.getString(R.string.video_chat_106_code_content)
                )
        )
        ServiceHub.getService(IHiido::class.java)?.sendEvent("30601", "0001", "1")
    }

    /**
     * Same as show106Dialog, but with the 107 content string and "2" as the last event argument.
     */
    private fun show107Dialog(inviteUnicast: String) {
        val sendInviteDialogData = try {
            JsonUtils.parse(inviteUnicast, SendInviteDialogData::class.java)
        } catch (e: Exception) {
            LogUtil.error(TAG, "show107Dialog parse error")
            e.printStackTrace()
            null
        }
        showInviteErrorDialog(
            sendInviteDialogData
                ?: SendInviteDialogData(
                    ResourceUtils.getString(R.string.video_chat_call_too_frequently),
                    ResourceUtils.getString(R.string.video_chat_107_code_content)
                )
        )
        ServiceHub.getService(IHiido::class.java)?.sendEvent("30601", "0001", "2")
    }

    /**
     * Text is chosen in order: parsed content, then the error message, then the generic
     * request-failed string. Example: extend parses to an object with empty content and message is
     * "busy", so the toast shows "busy"; with an empty message too it shows the generic string.
     */
    private fun showToastOnInviteError(it: LinkDataSource.InviteOrAcceptError) {
        var sendInviteDialogData = try {
            JsonUtils.parse(it.extend, SendInviteDialogData::class.java)
        } catch (e: Exception) {
            LogUtil.info(TAG, "parse exception")
            e.printStackTrace()
            if (!TextUtils.isEmpty(it.message)) {
                SendInviteDialogData("", it.message!!)
            } else {
                SendInviteDialogData("", ResourceUtils.getString(R.string.udb_request_failed))
            }
        }
        if (sendInviteDialogData == null || TextUtils.isEmpty(sendInviteDialogData.content)) {
            sendInviteDialogData = if (!TextUtils.isEmpty(it.message)) {
                SendInviteDialogData("", it.message!!)
            } else {
                SendInviteDialogData("", ResourceUtils.getString(R.string.udb_request_failed))
            }
        }

        ToastUtils.showToastWithDuration(
            if (FP.empty(sendInviteDialogData.content)) ResourceUtils.getString(R.string.udb_request_failed) else sendInviteDialogData.content,
            Toast.LENGTH_LONG
        )
    }

    /**
     * Does nothing while detached; otherwise the data source is destroyed before the activity
     * finishes.
     */
    fun finishActivity() {
        LogUtil.info(TAG, "1v1trace finishActivity getActivity(): $activity")
        activity?.let {
            LogUtil.info(TAG, "1v1trace start to finishActivity: $it")
            viewModel.dataSource?.destroyDataSource()
            it.finish()
        }
    }

    /**
     * Pay tips are registered only when the target is a partner and male, the call is
     * isNewVQMVideo and the activity is attached; otherwise only a log line is written.
     */
    private fun observeRevenueStartLiveTime(targetInfo: GirgirUser.UserInfo) {
        val curActivity = activity
        if (targetInfo.partner.orFalse() &&
            targetInfo.gender.genderIsMale().orFalse() &&
            viewModel.businessType.isNewVQMVideo.orFalse() &&
            curActivity != null
        ) {
            if (payUserTipsObserver == null) {
                payUserTipsObserver = getPayUserTipsObserverInternal()
                viewModel.getService(IRevenueDS::class.java)?.startLiveTimeData?.observe(curActivity, payUserTipsObserver!!)
            }
        } else {
            LogUtil.info(TAG, "not partner:${targetInfo.partner}")
        }
    }

    /**
     * The timestamp lives in a view tag. Example: the first tick at 10000 stores 10000 and shows
     * the tips, a tick at 11500 does nothing, and one at 12100 hides them and removes the
     * observer. A null view reads 0 on every tick.
     */
    private fun getPayUserTipsObserverInternal(): Observer<Long> {
        return object : Observer<Long> {
            override fun onChanged(t: Long?) {
                // shows the pay tips once, hides them after 2s and stops observing
                val timestamp = (chatViewProperty as FrameLayout?)?.getTag(R.id.id_show_pay_user_tips) as? Long ?: 0L
                if (timestamp == 0L) {
                    (chatViewProperty as FrameLayout?)?.setTag(R.id.id_show_pay_user_tips, System.currentTimeMillis())
                    chatViewProperty?.showPayUserTips(View.VISIBLE)
                } else {
                    if (System.currentTimeMillis() - timestamp >= 2000) {
                        chatViewProperty?.showPayUserTips(View.INVISIBLE)
                        viewModel.getService(IRevenueDS::class.java)?.startLiveTimeData?.removeObserver(this)
                    }
                }
            }
        }
    }

    /**
     * The dialog action receives the activity and view model as a pair.
     */
    private fun showBlackScreenTips() {
        ShowBlackScreenTipsDialog().action(Pair(activity, viewModel))
    }

    companion object {
        /** The call's view, while the component has one (the tasks of this component read it). */
        fun getChatView(component: LinkComponent): AbstractChatView? = component.chatViewProperty

        /** The confession gift's send result (ConfessionGiftCallback) is reported. */
        fun onConfessionGiftSend(component: LinkComponent, gift: GiftInfo, isSuccess: Boolean) =
            component.reportConfessionGift(gift, isSuccess)
    }

    /**
     * Built from JSON by JsonUtils in the invite-error paths, or directly from string resources as
     * the fallback.
     */
    @DontProguardClass
    data class SendInviteDialogData(val title: String, val content: String)
}
