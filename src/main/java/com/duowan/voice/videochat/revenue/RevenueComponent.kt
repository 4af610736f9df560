/*
 * Runs the revenue overlay of a one-to-one call. initViews builds a RevenueView, then chains gift
 * broadcast, stream-light, SVGA and combo views onto it, and routes gift, charge and quick-charge
 * taps to the gift and pay services. LiveData observers on link status, elapsed call time, cost
 * type, intimacy and balance shortage decide which tips, guides and dialogs appear. Several
 * observers reset their LiveData after consuming a value, so each value acts once. Gift sends go
 * through sendGift or sendMaskQuickGift, which report outcomes via IHiido events. The view is
 * dropped in onDestroyView, so every view access is null-guarded.
 */
package com.duowan.voice.videochat.revenue

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Color
import android.text.Spanned
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels

import com.duowan.voice.chat.base.AVChatBaseFragment
import com.duowan.voice.videochat.R
import com.duowan.voice.videochat.api.BusinessType
import com.duowan.voice.videochat.api.LinkStatus
import com.duowan.voice.videochat.event.FaceMaskDropDownEvent
import com.duowan.voice.videochat.link.ILinkDS
import com.duowan.voice.videochat.revenue.view.FaceMaskBalanceTipView
import com.duowan.voice.videochat.revenue.view.FaceMaskBalanceTipView.Companion.Style
import com.duowan.voice.videochat.revenue.view.RevenueView
import com.girgir.proto.nano.GirgirLiveplay
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.framework.widget.ClickUtils
import com.dorvarex.girgir.framework.widget.dialog.LoadingDialogUtil
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.revenue.api.charge.IPaySource
import com.dorvarex.girgir.revenue.api.charge.IPayUIService
import com.dorvarex.girgir.revenue.api.gift.IGiftUIService
import com.dorvarex.girgir.teenager.api.ITeenagerService
import com.lorranex.turnover.gift.bean.GiftInfo
import com.lorranex.turnover.pay.base.IPayCallback
import com.lorranex.turnover.pay.base.bean.PayCallBackBean
import com.lorranex.turnover.pay.base.bean.PurchaseStatus
import app.axis.AxisServices
import app.log.LogFacade
import auth.UserSession
import tv.athena.core.sly.Sly
import tv.athena.util.toast.ToastUtil
import gift.GiftSendResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.util.HashMap

/**
 * All call data is read through viewModel.getRevenueSource() and viewModel.getDs(...) at the
 * moment it is needed, so every read may see null and falls back to 0, false or an early return.
 */
class RevenueComponent : AVChatBaseFragment<RevenueViewModel>() {

    /**
     * Scoped to this fragment, so it is created on first access and lives as long as the fragment.
     */
    override val viewModel: RevenueViewModel by viewModels()

    /**
     * Set in initViews and nulled in onDestroyView. Observers registered with this fragment as
     * owner can still fire after that, and then skip their view updates through the safe calls.
     */
    private var revenueView: RevenueView? = null

    /**
     * Set from the business type in initViews, after the click callbacks are wired. Those
     * callbacks read it when they fire, so they see the final value. It selects the "1"/"2" flag
     * in the 516004 events and the first branch of checkGiftGuideTime.
     */
    var newVqmVideo: Boolean = false
        private set

    /**
     * Gates the normal-call branch of checkGiftGuideTime; false until initViews sets it.
     */
    private var normal1v1Video: Boolean = false

    /**
     * Both values are in seconds; checkGiftGuideTime multiplies them by 1000 to compare with
     * elapsed milliseconds. With the default 300, the quick-match guide fires when elapsed time is
     * exactly 300000 ms. Both can be overridden by config in initViews.
     */
    var quickVideoTime = 300
    var normalVideoTime = 60

    /**
     * Read once on first use and then cached, so a later change to the user's gender is not seen
     * here. It has no thread-safety lock and is only read from the elapsed-time observer. Null
     * when the service or user info is missing, which never equals 1.
     */
    private val myGender by lazy(LazyThreadSafetyMode.NONE) { AxisServices.getService(IUserService::class.java)?.getCurrentUserInfo()?.gender }

    /**
     * Holds the running pulse animation so the next performClickAnimation or clearClickAnimation
     * can cancel it.
     */
    private var clickAnimator: AnimatorSet? = null

    /**
     * RevenueView must be created and added first, because every later findViewById and every
     * callback goes through it.
     */
    override fun initViews() {
        val activity = requireActivity()
        // The layout variant comes from the source flags: isCall selects the new style and
        // isVideo2 selects quick video match; both are false when there is no source.
        revenueView = RevenueView(activity, isNew = viewModel.getRevenueSource()?.isCall == true, isQuickVideoMatch = viewModel.getRevenueSource()?.isVideo2 == true)
        (view as? ViewGroup)?.addView(revenueView)
        // The gift count field carries the business type's numeric value here, or 0 without a
        // source.
        val svgaData = IGiftUIService.SVGAData().apply {
            sid = viewModel.getRevenueSource()?.sid ?: 0L
            giftCount = viewModel.getRevenueSource()?.businessType?.value ?: 0
            source = IGiftUIService.SVGAData.From.LIVE
        }
        val giftUIService = AxisServices.getService(IGiftUIService::class.java)
        // Registered under the call's sid, or 0 when there is no source.
        val revenueBroadcast = giftUIService?.registerRevenueBroadcast(viewModel.getRevenueSource()?.sid ?: 0L)
        // Each install step runs only if the previous one returned non-null, so a failed
        // stream-light install also skips the SVGA and combo views. A container id that cannot be
        // found is passed as 0, or as null for the SVGA container.
        revenueBroadcast?.installStreamLightView(activity, revenueView?.findViewById<FrameLayout>(R.id.fl_revenue_streamlight)?.id ?: 0, 0)?.let {
            val svgaView = it.installSVGAView(
                activity,
                svgaData,
                revenueView?.findViewById<FrameLayout>(R.id.fl_revenue_svga_gift)?.id,
                null,
                null,
                null
            )
            // The trailing lambda reopens the gift panel from the combo view.
            svgaView?.installComboView(
                activity,
                viewModel.getRevenueSource()?.sceneId ?: 0,
                revenueView?.findViewById<FrameLayout>(R.id.fl_revenue_combo)?.id ?: 0,
                viewModel.getRevenueSource()?.sid ?: 0L
            ) {
                showGift()
            }
        }

        revenueView?.findViewById<FrameLayout>(R.id.fl_gift_icon)?.setOnClickListener {
            showGift()
        }

        // The quick-charge flow reports pay start and status to IHiido. On success it hides the
        // balance tip. Both success and failure report the tip style that was showing.
        val faceMaskBalanceTip = revenueView?.findViewById<FaceMaskBalanceTipView>(R.id.face_mask_balance_tip_view)
        faceMaskBalanceTip?.setQuickChargeHandler {
            AxisServices.getService(IPayUIService::class.java)?.quickCharge(activity, object : IPayCallback<String> {
                override fun onPayStart() {
                    // This local shadows the lazy myGender field and defaults to 0 instead of
                    // null.
                    val myGender = AxisServices.getService(IUserService::class.java)?.getCurrentUserInfo()?.gender ?: 0
                    AxisServices.getService(IHiido::class.java)?.sendEvent(
                        "$myGender",
                        "21801",
                        "0003",
                        if (viewModel.getRevenueSource()?.isVideo2 == true) "${IPaySource.VIDEOINCALL.value}" else "${IPaySource.AUDIOINCALL.value}"
                    )
                }

                override fun onPayStatus(purchaseStatus: PurchaseStatus, payCallBackBean: PayCallBackBean?) {
                    AxisServices.getService(IHiido::class.java)?.sendEvent(
                        "21803",
                        "0001",
                        if (viewModel.getRevenueSource()?.isVideo2 == true) "${IPaySource.VIDEOINCALL.value}" else "${IPaySource.AUDIOINCALL.value}"
                    )
                }

                override fun onSuccess(resPonseData: String?, bean: PayCallBackBean?) {
                    // Hiding the tip view first and then reading getCurrentStyle still reports the
                    // style that was last performed on it.
                    toggleFaceMaskBalanceTip(false, 0L, false)
                    reportBalanceTipExposure(true, faceMaskBalanceTip.getCurrentStyle())
                }

                override fun onFail(code: Int, errMessage: String?, purchaseStatus: PayCallBackBean?) {
                    reportBalanceTipExposure(false, faceMaskBalanceTip.getCurrentStyle())
                }
            })
        }

        // The general charge button always uses the VIDEOMASKTIP source and only shows a toast for
        // the result.
        revenueView?.setOnChargeClick {
            AxisServices.getService(IPayUIService::class.java)?.showPay(activity, object : IPayCallback<String> {
                override fun onPayStart() {
                }

                override fun onPayStatus(purchaseStatus: PurchaseStatus, payCallBackBean: PayCallBackBean?) {
                }

                override fun onSuccess(resPonseData: String?, bean: PayCallBackBean?) {
                    ToastUtils.showShortToast(AppContextHolder.getString(R.string.revenue_charge_ok))
                }

                override fun onFail(code: Int, errMessage: String?, purchaseStatus: PayCallBackBean?) {
                    ToastUtils.showShortToast(AppContextHolder.getString(R.string.revenue_charge_fail))
                }
            }, source = IPaySource.VIDEOMASKTIP)
        }

        // A gift picked from the in-view gift strip is sent as a present of one. A 516004/0002
        // event then records the call kind and the gift id, before the send result is known.
        revenueView?.setSendGiftCallback { giftId ->
            sendGiftByGiftId(giftId)
            AxisServices.getService(IHiido::class.java)?.sendEvent("516004",
                "0002",
                if (newVqmVideo) "1" else "2",
                "$giftId")
        }

        // On every LIVING emission the face-mask gift observer is installed and, for video calls,
        // the cached intimacy is pushed as live. Every status, LIVING or not, is then forwarded to
        // the view.
        viewModel.getDs(ILinkDS::class.java)?.linkStatusLiveData?.observe(this) {
            if (it == LinkStatus.LIVING) {
                initFaceMaskGiftView()
                if (viewModel.getRevenueSource()?.isVideo2 == true) {
                    // A missing value is treated as 0.
                    val intimacy = viewModel.getDs(ILinkDS::class.java)?.userIntimacyData?.value ?: 0L
                    revenueView?.updateIntimacy(intimacy, true)
                }
            }
            revenueView?.updateByLinkStatus(it)
        }

        // Applies the current status right away so the view starts in a defined state, using PRE
        // when no status exists yet.
        revenueView?.updateByLinkStatus(viewModel.getDs(ILinkDS::class.java)?.linkStatusLiveData?.value ?: LinkStatus.PRE)

        newVqmVideo = viewModel.getRevenueSource()?.businessType?.isNewVQMVideo() ?: false

        normal1v1Video = viewModel.getRevenueSource()?.businessType?.isNormal1v1Video() ?: false

        // optInt keeps the current default when a key is absent. For example, a config of
        // {"normalVideo":90} sets normalVideoTime to 90 and leaves quickVideoTime at 300.
        AppConfigV2.getJson(AppConfigKey.VIDEO_GIFT_GUIDE_CONFIG)?.let {
            normalVideoTime = it.optInt("normalVideo", normalVideoTime)
            quickVideoTime = it.optInt("quickMatchVideo", quickVideoTime)
        }

        LogFacade.d(logTag(), "initViews normalVideoTime=$normalVideoTime quickVideoTime=$quickVideoTime isQuickVideoMatch=$newVqmVideo isNormal1v1Video=$normal1v1Video")

        // startLiveTime is elapsed call time in milliseconds, and both checks need exact values.
        // The send-gift guide shows only at exactly 30000. The SVGA shows at every whole minute
        // except 0: 120000 gives 120 % 60 = 0 and shows it, while 90000 gives 30 and does not.
        viewModel.getRevenueSource()?.startLiveTimeLiveData?.observe(this) { startLiveTime ->
            if (startLiveTime == 30 * 1000L) {
                revenueView?.showSendGiftGuide()
            }

            if (startLiveTime != 0L && startLiveTime / 1000 % 60 == 0L) {
                revenueView?.showGiftSvga()
            }

            checkGiftGuideTime(startLiveTime)

            // The cost type is sampled on each tick rather than observed, so a change takes effect
            // on the next tick.
            val costTypeInfo = viewModel.getRevenueSource()?.costTypeLiveData?.value
            costTypeInfo?.let { curCostType ->
                LogFacade.i(logTag(), "freeTime: ${curCostType.freeTime} curCostType: ${curCostType.costType} expireTime:${curCostType.expireTime}")
                if (curCostType.freeTime > 0) {
                    // timeLeft is in milliseconds and is passed on in whole seconds. For example,
                    // expireTime 100000 and startLiveTime 50000 give 50000 ms, so 50 s is passed,
                    // which selects the first tip style.
                    val timeLeft = curCostType.expireTime - startLiveTime
                    // cost type 2: the call is paid with gifts
                    if (curCostType.costType == 2) {
                        if (myGender == 1) {
                            if (viewModel.getRevenueSource()?.isFreeTimeUsed != true) {
                                // The third argument is true only when a balance-not-enough
                                // unicast has arrived; without it toggleFaceMaskBalanceTip hides
                                // the tip instead of showing it.
                                toggleFaceMaskBalanceTip(true, timeLeft / 1000, viewModel.getRevenueSource()?.balanceNotEnoughUnicast != null)
                            }
                        }
                    }
                }
            }

            LogFacade.i(logTag(), "startLiveTime $startLiveTime costTypeChangeData${viewModel.getRevenueSource()?.costTypeLiveData?.value}")
        }

        // Intimacy updates are only followed for video calls. Each update is marked live only
        // while the link is LIVING.
        if (viewModel.getRevenueSource()?.isVideo2 == true) {
            val ds = viewModel.getDs(ILinkDS::class.java)
            ds?.userIntimacyData?.observe(this) {
                val isLive = viewModel.getDs(ILinkDS::class.java)?.linkStatusLiveData?.value == LinkStatus.LIVING
                revenueView?.updateIntimacy(it, isLive)
            }
        }

        // true means a new shortage notice is pending and false means it has been handled. The
        // reset at the end makes this observer run again with false, and that run returns early.
        viewModel.getRevenueSource()?.balanceNotEnoughLiveData?.observe(this) {
            LogFacade.i(logTag(), "showBalanceNotEnoughTips observe it:$it ${viewModel.getRevenueSource()?.balanceNotEnoughUnicast}")

            if (!it) {
                LogFacade.i(logTag(), "balance not enough with null data, ignored.")
                return@observe
            }

            viewModel.getRevenueSource()?.balanceNotEnoughUnicast?.let { balanceNotEnough ->
                if (balanceNotEnough.uid == UserSession.getUid()) {
                    showChargeDialog()
                } else {
                    // Integer division rounds down and one minute is added, so 59 s shows 1 minute
                    // and 120 s shows 3.
                    val text = activity.getString(R.string.video_chat_remind_charge, balanceNotEnough.timeLeft / 60 + 1L)
                    CommonDialog.Builder()
                            .content(text)
                            .confirmText(AppContextHolder.getString(R.string.ok))
                            .hideCancel(true)
                            .build()
                            .show(activity)
                }
            }
            viewModel.getRevenueSource()?.balanceNotEnoughLiveData?.value = false
        }

        // Any cost type other than 2 hides the whole face-mask area: the container, the guide and
        // the balance tip.
        viewModel.getDs(IRevenueDS::class.java)?.costType?.observe(this) {
            if (it.costType != 2) {
                hideFaceMaskTip()
            }
        }

        LogFacade.i(logTag(), "initViews")
    }

    /**
     * The view is released after the superclass tears down, and the fragment-owned observers keep
     * running; the null-guarded calls absorb that.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        revenueView = null
    }

    /**
     * The lookup runs in the revenue source's coroutine scope. If there is no scope or no matching
     * gift, nothing is sent or logged. One gift is sent with combo on and isPresent true, so the
     * result also produces a 516004 event.
     */
    private fun sendGiftByGiftId(giftId: Long) {
        LogFacade.i(logTag(), "sendGiftByGiftId giftId=${giftId}")
        viewModel.getRevenueSource()?.scope?.launch {
            val giftInfo = AxisServices.getService(IGiftUIService::class.java)?.findGift(giftId.toInt(), 2017) ?: return@launch

            sendGift(giftInfo, 1, true, true)
        }
    }

    override fun initData() {
        LogFacade.i(logTag(), "initData")

        // Only Triple values act, and their parts must be Boolean, Long and Boolean in that order
        // (show, seconds left, shortage flag); any other types make the casts throw. The value is
        // reset to null afterwards, and the null run matches no branch.
        viewModel.getRevenueSource()?.faceMaskBalanceLiveData?.observe(this) {
            when (val data = it) {
                is Triple<*, *, *> -> {
                    toggleFaceMaskBalanceTip(
                        data.first as Boolean,
                        data.second as Long,
                        data.third as Boolean
                    )
                    viewModel.getRevenueSource()?.faceMaskBalanceLiveData?.value = null
                }
            }
        }

        // The response is handed to the view together with the quick-match flag, which lets the
        // view choose its guide variant.
        viewModel.getSendGiftGuideLiveData().observe(this) { resp ->
            if (resp == null) {
                LogFacade.i(logTag(), "sendGiftGuide resp is null, ignored.")
                return@observe
            }
            revenueView?.handleSendGiftGuideShow(resp, newVqmVideo)
        }
    }

    /**
     * Every emission, null or not, rebinds the guide's click to sendMaskQuickGift, so the binding
     * is refreshed each time.
     */
    private fun initFaceMaskGiftView() {
        viewModel.getRevenueSource()?.faceMaskGiftLiveData?.observe(this) { maskGift ->
            LogFacade.i(logTag(), "received faceMaskGift $maskGift.")
            if (maskGift != null) {
                updateFaceMaskGuide(true, maskGift)
            } else {
                updateFaceMaskGuide(false, null)
            }
            revenueView?.findViewById<TextView>(R.id.face_mask_send_gift_guide)?.apply {
                ClickUtils.onClick(this) { sendMaskQuickGift() }
            }
        }
    }

    /**
     * The template is filled with the gift price, or 1 without a gift, and is colored from its
     * first space to the end. The formatted text must contain a space: otherwise indexOf returns
     * -1 and setSpan throws. For example, with the first space at index 4 of a 12-character text,
     * characters 4 to 11 are colored.
     */
    private fun updateFaceMaskGuide(show: Boolean, maskGift: GirgirLiveplay.MaskedUnlockGift?) {
        if (show) {
            revenueView?.findViewById<ConstraintLayout>(R.id.face_mask_tip_container)?.visibility = View.VISIBLE
            val source = String.format(AppContextHolder.getString(R.string.face_mask_send_gift_guide_content), maskGift?.giftPrice ?: 1)
            val spannableText = SpannableString(source)
            spannableText.setSpan(ForegroundColorSpan(Color.parseColor("#FFEC86")),
                    spannableText.indexOf(" "),
                    spannableText.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            revenueView?.findViewById<TextView>(R.id.face_mask_send_gift_guide)?.text = spannableText
            revenueView?.findViewById<TextView>(R.id.face_mask_send_gift_guide)?.visibility = View.VISIBLE
            revenueView?.findViewById<ImageView>(R.id.face_mask_guide_ani_icon)?.visibility = View.VISIBLE
            performClickAnimation()
        } else {
            // Hiding leaves the tip container visible, because the balance tip may still be
            // showing in it.
            revenueView?.findViewById<TextView>(R.id.face_mask_send_gift_guide)?.visibility = View.GONE
            revenueView?.findViewById<ImageView>(R.id.face_mask_guide_ani_icon)?.visibility = View.GONE
            clearClickAnimation()
        }
    }

    /**
     * Cancelling the AnimatorSet stops the infinite scale loop, and clearAnimation removes any
     * view animation as well.
     */
    private fun clearClickAnimation() {
        LogFacade.i(logTag(), "clearClickAnimation")
        revenueView?.findViewById<ImageView>(R.id.face_mask_guide_ani_icon)?.apply {
            clickAnimator?.cancel()
            clearAnimation()
        }
    }

    /**
     * Any earlier pulse is cancelled first so repeated calls do not stack animators on the same
     * icon. AnimatorSet.setDuration applies 800 ms to both children, so each cycle scales 1 to 1.2
     * and back. With REVERSE and INFINITE repeats the set never ends on its own.
     */
    private fun performClickAnimation() {
        LogFacade.i(logTag(), "performClickAnimation ${revenueView?.findViewById<ImageView>(R.id.face_mask_guide_ani_icon)}.")
        revenueView?.findViewById<ImageView>(R.id.face_mask_guide_ani_icon)?.apply {
            clickAnimator?.cancel()
            clickAnimator = AnimatorSet()
            val scaleX = ObjectAnimator.ofFloat(this, "scaleX", 1f, 1.2f, 1f).apply {
                repeatMode = ValueAnimator.REVERSE
                repeatCount = ValueAnimator.INFINITE
            }

            val scaleY = ObjectAnimator.ofFloat(this, "scaleY", 1f, 1.2f, 1f).apply {
                repeatMode = ValueAnimator.REVERSE
                repeatCount = ValueAnimator.INFINITE
            }
            clickAnimator?.duration = 800
            clickAnimator?.interpolator = LinearInterpolator()
            clickAnimator?.playTogether(scaleX, scaleY)
            clickAnimator?.start()
        }
    }

    /**
     * Uses the gift value current at tap time. Without a gift it only logs and returns, so no
     * loading dialog is shown.
     */
    private fun sendMaskQuickGift() {
        val activity = requireActivity()
        val gift = viewModel.getRevenueSource()?.faceMaskGiftLiveData?.value
        if (gift == null) {
            LogFacade.i(logTag(), "sendMaskQuickGift faceMaskGift = $gift.")
            return
        }

        viewModel.getRevenueSource()?.scope?.launch {
            AxisServices.getService(IGiftUIService::class.java)
                ?.findGift(gift.giftId.toInt(), 2017)
                ?.let { gift ->
                    withContext(Dispatchers.Main) {
                        LoadingDialogUtil.show(activity)
                        val extend = HashMap<String, Long>()
                        extend["playType"] = 4L
                        LogFacade.i(logTag(), "findGift info $gift.")
                        AxisServices.getService(IGiftUIService::class.java)?.sendGift(
                            activity,
                            2017,
                            gift,
                            viewModel.getRevenueSource()?.targetUserInfo2,
                            1,
                            viewModel.getRevenueSource()?.sid,
                            extenndMap = extend,
                            sendResultCallback = object : IDataCallback<GiftSendResult?> {
                                override fun onDataLoaded(data: GiftSendResult?) {
                                    // The result toast is shown before the activity check, so it
                                    // appears even when the activity is finishing. The dialog
                                    // dismissal, drop-down and report are skipped in that case.
                                    ToastUtils.showToastRes(R.string.send_gift_suc)
                                    if (activity.isDestroyed || activity.isFinishing) {
                                        return
                                    }
                                    LoadingDialogUtil.dismiss(activity)
                                    dropDownFaceMask()
                                    reportGuideExposure(show = true)
                                }

                                override fun onDataNotAvailable(errCode: Int, desc: String) {
                                    ToastUtils.showToastRes(R.string.send_gift_failed)
                                    if (activity.isDestroyed || activity.isFinishing) {
                                        return
                                    }
                                    LoadingDialogUtil.dismiss(activity)
                                    reportGuideExposure(show = false)
                                }

                            })
                    }
                }
        }
    }

    /**
     * Hides the container as well as both tips, which updateFaceMaskGuide(false) alone does not
     * do.
     */
    private fun hideFaceMaskTip() {
        revenueView?.findViewById<ConstraintLayout>(R.id.face_mask_tip_container)?.visibility = View.GONE
        updateFaceMaskGuide(false, null)
        toggleFaceMaskBalanceTip(false, 0L, false)
    }

    /**
     * Clearing the LiveData makes the face-mask gift observer hide the guide. The Sly event
     * notifies its subscribers that the mask was dropped.
     */
    private fun dropDownFaceMask() {
        viewModel.getRevenueSource()?.faceMaskGiftLiveData?.value = null
        Sly.post(FaceMaskDropDownEvent())
    }

    /**
     * The tip shows only when show and hasBalanceNotEnough are both true; leftTime is in seconds.
     * 20 s or less, including negatives, gives the second tip style; 45 s gives the first. At 90 s
     * the container is shown but no style is performed. Otherwise only the tip view is hidden and
     * the container stays as it was.
     */
    private fun toggleFaceMaskBalanceTip(show: Boolean, leftTime: Long, hasBalanceNotEnough: Boolean) {
        LogFacade.i(logTag(), "toggleFaceMaskBalanceTip leftSeconds = $leftTime.")
        if (show && hasBalanceNotEnough) {
            revenueView?.findViewById<ConstraintLayout>(R.id.face_mask_tip_container)?.visibility = View.VISIBLE
            when {
                leftTime <= 30 -> {
                    revenueView?.findViewById<FaceMaskBalanceTipView>(R.id.face_mask_balance_tip_view)?.performStyle(
                        FaceMaskBalanceTipView.Companion.Style.STYLE_OF_SECOND_TIP
                    )
                }
                leftTime <= 60 -> {
                    revenueView?.findViewById<FaceMaskBalanceTipView>(R.id.face_mask_balance_tip_view)?.performStyle(
                        FaceMaskBalanceTipView.Companion.Style.STYLE_OF_FIRST_TIP
                    )
                }
            }
        } else {
            revenueView?.findViewById<FaceMaskBalanceTipView>(R.id.face_mask_balance_tip_view)?.visibility = View.GONE
        }
    }

    /**
     * The success flag is "1"/"2", and the style is "1" for the first tip and "2" for any other.
     * The target uid is formatted as text and reads "null" without a source.
     */
    private fun reportBalanceTipExposure(succeed: Boolean, style: Style) {
        val isSucceed = if (succeed) "1" else "2"
        AxisServices.getService(IHiido::class.java)?.sendEvent(
            "55003",
            "0005",
            "${viewModel.getRevenueSource()?.targetUid}",
            "${if (style == Style.STYLE_OF_FIRST_TIP) "1" else "2"}",
            isSucceed)
    }

    private fun reportGuideExposure(show: Boolean) {
        var enterDetail = if (show) "1" else "2"
        AxisServices.getService(IHiido::class.java)?.sendEvent("55003", "0002", enterDetail)
    }

    /**
     * Returns when the fragment is not attached. Teenager mode blocks the panel with a toast.
     * Sends from the panel use isPresent false, so they produce only the 10401 events.
     */
    private fun showGift() {
        val activity = activity?.takeIf { true } ?: return
        if (AxisServices.getService(ITeenagerService::class.java)?.isTeenagerMode() == true) {
            ToastUtil.showToast(R.string.user_mode_teenager_mode_tip)
            return
        }
        AxisServices.getService(IGiftUIService::class.java)?.let { uiService ->
            uiService.showGift(
                activity,
                viewModel.getRevenueSource()?.targetUserInfo2,
                giftChennelId = viewModel.getRevenueSource()?.sceneId ?: 0,
                sid = viewModel.getRevenueSource()?.sid ?: 0,
                clickSendCallback = { _, giftInfo, giftCount, hasCombo, isFromCombo ->
                    LogFacade.i(logTag(), "send gift id = ${giftInfo?.propsId}, type = ${giftInfo?.type}")
                    if (giftInfo != null) sendGift(giftInfo, giftCount ?: 1, hasCombo == true)
                },
            )
        }
    }

    /**
     * Returns without any event when the fragment has no activity. The extra map always carries
     * playType 4. The lambda argument reopens the gift panel.
     */
    private fun sendGift(giftInfo: GiftInfo, giftCount: Int, hasCombo: Boolean, isPresent: Boolean = false) {
        val activity = activity

        if (activity == null) {
            return
        }

        val extend = HashMap<String, Long>().apply {
            put("playType", 4L)
        }
        // videoFrom is "2" only for AUDIO_1V1 and "1" for every other or missing business type.
        val videoFrom = if (viewModel.getRevenueSource()?.businessType == BusinessType.AUDIO_1V1) {
            "2"
        } else {
            "1"
        }

        AxisServices.getService(IGiftUIService::class.java)?.sendGift(
            activity,
            viewModel.getRevenueSource()?.sceneId ?: 0,
            giftInfo,
            viewModel.getRevenueSource()?.targetUserInfo2,
            giftCount,
            viewModel.getRevenueSource()?.sid ?: 0L,
            hasCombo,
            extend,
            { showGift() },
            object : IDataCallback<GiftSendResult?> {
                // A failure reports "0" with one more videoFrom value at the end than the success
                // event has. For presents, error code -3 maps to "2" and any other code to "3".
                override fun onDataNotAvailable(errorCode: Int, desc: String) {
                    AxisServices.getService(IHiido::class.java)?.sendEvent(
                        "10401",
                        "0002",
                        "0",
                        "$videoFrom",
                        "${viewModel.getRevenueSource()?.businessType?.value}",
                        "${if (giftInfo.type == 15) "1" else "2"}",
                        "$videoFrom",
                    )
                    if (isPresent) {
                        AxisServices.getService(IHiido::class.java)?.sendEvent("516004",
                            "0003",
                            if (newVqmVideo) "1" else "2",
                            "${giftInfo.propsId}",
                            "${giftInfo.currencyAmount}",
                            "$giftCount",
                            if (errorCode != -3) "3" else "2"
                        )
                    }
                }

                // A success reports "1"; presents also report "1" as their outcome.
                override fun onDataLoaded(data: GiftSendResult?) {
                    AxisServices.getService(IHiido::class.java)?.sendEvent(
                        "10401",
                        "0002",
                        "1",
                        "$videoFrom",
                        "${viewModel.getRevenueSource()?.businessType?.value}",
                        "${if (giftInfo.type == 15) "1" else "2"}"
                    )
                    if (isPresent) {
                        AxisServices.getService(IHiido::class.java)?.sendEvent("516004",
                            "0003",
                            if (newVqmVideo) "1" else "2",
                            "${giftInfo.propsId}",
                            "${giftInfo.currencyAmount}",
                            "$giftCount",
                            "1"
                        )
                    }
                }
            }
        )
    }

    /**
     * Fires only when elapsed time equals the configured seconds times 1000 exactly; a value of 0
     * or below turns the check off. Quick-match calls return after their own check even when it
     * does not match, so the normal branch never runs for them. For example, normalVideoTime 60
     * triggers at 60000 ms.
     */
    private fun checkGiftGuideTime(time: Long) {
        if (newVqmVideo && quickVideoTime > 0) {
            when (time) {
                quickVideoTime * 1000L -> {
                    viewModel.triggerGiftGuide()
                }
            }
            return
        }

        if (normal1v1Video && normalVideoTime > 0) {
            when (time) {
                normalVideoTime * 1000L -> {
                    viewModel.triggerGiftGuide()
                }
            }
        }
    }

    /**
     * Returns without action unless a shortage unicast is stored. The unicast's seconds left go to
     * the pay sheet as countDownTime, together with the money_not_enough flag.
     */
    fun showChargeDialog() {
        val unicast = viewModel.getRevenueSource()?.balanceNotEnoughUnicast ?: return
        val isVideo = viewModel.getRevenueSource()?.isVideo2 == true
        AxisServices.getService(IPayUIService::class.java)?.showPay(
            activity,
            object : IPayCallback<String> {
                override fun onPayStart() {}
                override fun onPayStatus(purchaseStatus: PurchaseStatus, payCallBackBean: PayCallBackBean?) {
                    LogFacade.e(
                        logTag(),
                        "onPayStatus: status=${purchaseStatus}"
                    )
                }

                override fun onSuccess(resPonseData: String?, bean: PayCallBackBean?) {
                    ToastUtils.showShortToast(
                        AppContextHolder.getString(
                            R.string.revenue_charge_ok
                        )
                    )
                }

                override fun onFail(
                    code: Int,
                    errMessage: String?,
                    purchaseStatus: PayCallBackBean?
                ) {
                    LogFacade.e(
                        logTag(),
                        "onFail: code=${code}, failReason=${errMessage}"
                    )
                    ToastUtils.showShortToast(
                        AppContextHolder.getString(
                            R.string.revenue_charge_fail
                        )
                    )
                }
            },
            extraMap = hashMapOf("countDownTime" to unicast.timeLeft.toString(), "money_not_enough" to "1"),
            source = if (isVideo) IPaySource.VIDEOINCALL else IPaySource.AUDIOINCALL
        )
    }
}
