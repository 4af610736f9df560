/*
 * Runs a video quick-match screen: when the view is created it starts a match request through the
 * view model and shows a matching animation. Depending on the response code, it then sets up
 * carousel text, a charge dialog, a real-name dialog or a failure state. Several view-model and
 * service flows are collected in the lifecycle scope, each handed to a collector that receives
 * this fragment. The latest match response sits in an atomic reference so the quit and flip-text
 * paths can read its free minutes and carousel text. Flags for a pending charge, a pending exit
 * and a pending restart carry dialog outcomes across to onResume and the back button.
 */
package com.dorvarex.girgir.home.quick.view

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.axis.AxisServices
import app.log.LogFacade
import com.duowan.voice.videochat.api.IVideoChatService
import com.girgir.proto.liveplay.nano.VideoMatch
import com.dorvarex.girgir.abtest.api.IABTestService
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.commonresource.dialog.CommonDoubleRoundDialog
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.appconfig.bean.PersonTabConfig
import com.dorvarex.girgir.framework.dataconfig.data.FragmentTab
import com.dorvarex.girgir.framework.kt.concatWith
import com.dorvarex.girgir.framework.kt.defaultIfEmpty
import com.dorvarex.girgir.framework.platform.AbsBaseFragment
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.framework.util.BooleanUtils
import com.dorvarex.girgir.framework.util.PreferenceHelper
import com.dorvarex.girgir.framework.util.SvgaUtil
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.framework.util.hide
import com.dorvarex.girgir.framework.util.show
import com.dorvarex.girgir.framework.widget.banner.text.TextBannerView
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.home.R
import com.dorvarex.girgir.home.api.IHomeService
import com.dorvarex.girgir.home.quick.repo.IVQMUserInfo
import com.dorvarex.girgir.home.quick.vm.VQMthViewMainModel
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.revenue.api.charge.IPaySource
import com.dorvarex.girgir.revenue.api.charge.IPayUIService
import com.dorvarex.girgir.webview.api.IWebViewService
import com.lorranex.turnover.pay.base.IPayCallback
import com.lorranex.turnover.pay.base.bean.PayCallBackBean
import com.lorranex.turnover.pay.base.bean.PurchaseStatus
import com.opensource.svgaplayer.SVGAImageView
import FeatureSwitch.ChannelServiceImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

class QuickMatchSubFragment : AbsBaseFragment() {
    /**
     * Used as the log tag in this fragment and returned from getTags.
     */
    private val tag = "QuickMatchSubFragment".concatWith("VQM")
    /**
     * Assigned in onAttach, so any use before attachment throws.
     */
    private lateinit var viewModel: VQMthViewMainModel
    /**
     * Holds the coroutine started by playAnimation so stopAnimations can cancel a decode that is
     * still running before it starts playing.
     */
    private var animationJob: Job? = null
    /**
     * The single in-flight match coroutine; cancelMatch replaces it and the plain back path
     * cancels it, and cancelling during the code 1001 delay means the charge dialog is never
     * shown.
     */
    private var matchJob: Job? = null
    /**
     * Shared by the real-name dialog and the pay charge dialog, so cancelMatch, showChargeDialog
     * and the cancel-charge buttons dismiss whichever one was stored last.
     */
    private var chargeDialog: BaseDialog? = null
    /**
     * Null from the start of startMatch until its response arrives; onQuitClick and setupFlipText
     * read it and must handle null.
     */
    private val matchResponse = AtomicReference<VideoMatch.StartMatchResp>()

    // flags
    private val pendingExit = AtomicBoolean()
    /**
     * Set for response code 1001 and cleared by showChargeDialog, so the charge dialog opens once
     * per pending state, from either the delayed call or a back click, whichever runs first.
     */
    private var chargePending = false
    /**
     * Set when the real-name dialog is confirmed; onResume clears it and restarts the match.
     */
    private var needsRestart = false
    private var dialogShown = false

    // attach
    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The factory builds the view model reflectively with newInstance, so VQMthViewMainModel
        // needs a public no-argument constructor; the instance is stored in this fragment's own
        // ViewModelStore.
        viewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T = modelClass.newInstance()
        }).get(VQMthViewMainModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.home_video_quick_match_sub, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If the view model returns no flow, nothing is collected and the coroutine simply ends;
        // the same holds for the other collections below.
        lifecycleScope.launch {
            viewModel.matchEvents()?.collect(MatchEventCollector(this@QuickMatchSubFragment))
        }
        lifecycleScope.launch {
            viewModel.chargeEvents()?.collect(ChargeEventCollector(this@QuickMatchSubFragment))
        }

        lifecycleScope.launch {
            viewModel.flipTexts()?.let {
                // FlipTextsHandler runs on every emission before FlipTextsCollector receives it.
                it.onEach(FlipTextsHandler())
                    .collect(FlipTextsCollector(this@QuickMatchSubFragment))
            }
        }

        // The timeout flow comes from the IVQMUserInfo service and is collected only if that
        // service is registered.
        lifecycleScope.launch {
            AxisServices
                .getService(IVQMUserInfo::class.java)
                ?.timeout()
                ?.collect(TimeoutCollector(this@QuickMatchSubFragment))
        }

        // The back button's behaviour depends on its current label, which showMatching and
        // showMatchFailed switch; see onBackClick.
        requireView().findViewById<TextView>(R.id.btn_video_quick_match_back).setOnClickListener { onBackClick(it) }
        requireView().findViewById<TextView>(R.id.tv_quit_quick_match).setOnClickListener { onQuitClick(it) }

        lifecycleScope.launch {
            viewModel.bgmState()
                ?.onEach(BgmStateHandler())
                ?.flowOn(Dispatchers.IO)
                ?.collect(BgmStateCollector(this@QuickMatchSubFragment))
        }

        requireView().findViewById<TextView>(R.id.tv_quick_match_bgm).setOnClickListener { onBgmClick(it) }
        requireView().findViewById<TextView>(R.id.tv_quick_match_desc).setOnClickListener { onRuleClick(it) }

        // The flip-exception listener is installed only when the channel switch is enabled.
        if (ChannelServiceImpl.isEnabled()) {
            requireView().findViewById<VideoFlipper>(R.id.video_flipper)?.run {
                setFlipExceptionListener {
                    LogFacade.info(this@QuickMatchSubFragment.tag, "Video Flip Exception")
                    runCatching {
                        // Disabling bgConfig makes later playAnimation calls take the branch that
                        // hides the flipper; runCatching keeps a failure here from escaping the
                        // listener.
                        viewModel.bgConfig()?.apply { enable = false }
                        lifecycleScope.launch { recoverFromFlipException(this@QuickMatchSubFragment) }
                    }
                }
            }
        }

        // Starts the first match: cancelMatch shows the matching UI and launches startMatch.
        this.cancelMatch()
    }

    override fun onResume() {
        super.onResume()

        // The flag is set by the real-name confirm button, so the restart happens the next time
        // the fragment resumes after that dialog.
        if (needsRestart) {
            needsRestart = false
            this.cancelMatch()
        }

        // The activity also finishes whenever the video chat service reports it is in its 1v1
        // function.
        if (pendingExit.get() || BooleanUtils.isTrue(AxisServices.getService(IVideoChatService::class.java)?.isIn1v1Function())) {
            requireActivity().finish()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops both SVGA views and turns the background-music switch off, passing a reason
        // string.
        requireView().findViewById<SVGAImageView>(R.id.sv_full_bg)?.stopAnimation(true)
        requireView().findViewById<SVGAImageView>(R.id.sv_names)?.stopAnimation(true)
        viewModel.setSwitch(false, "onDestroyView")
    }

    override fun getTags(): String {
        return tag
    }

    //<editor-fold defaultstate="collapsed" desc="Actions">


    /**
     * 返回
     * @param view 被点击的视图(未使用)
     */
    private fun onBackClick(view: View) {
        // The label equals the IM string only after showMatchFailed. In that case the home screen
        // opens on the IM chat tab and the activity finishes with a fade. Otherwise, while a
        // charge is pending, the charge dialog opens instead of leaving; in any other case the
        // match is cancelled and the activity finishes.
        if (this.requireView().findViewById<TextView>(R.id.btn_video_quick_match_back)?.text?.equals(getString(R.string.text_video_quick_match_im)) == true) {
            AxisServices.getService(IHiido::class.java)?.sendEvent("57017", "0002")
            AxisServices.getService(IHomeService::class.java)?.toHome(requireActivity(), mainTab = FragmentTab.IM.value, subTab = FragmentTab.IM_CHAT.value)
            requireActivity().finish()
            requireActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        } else if (chargePending) {
            this.showChargeDialog()
        } else {
            AxisServices.getService(IHiido::class.java)?.sendEvent("57022", "0001")
            matchJob?.cancel()
            requireActivity().finish()
        }
    }

    /**
     * 显示速配规则说明
     * @param view 被点击的视图(未使用)
     */
    private fun onRuleClick(view: View) {
        // A non-cancelable dialog with only a confirm button, whose content comes from the view
        // model.
        CommonDialog.Builder()
            .layoutId(R.layout.layout_common_dialog2)
            .cancelable(false)
            .cancelOnTouchOutside(false)
            .gravity(1)
            .title("视频速配规则说明")
            .content(viewModel.ruleContent())
            .confirm("我知道了", ContextCompat.getColor(requireActivity(), R.color.white))
            .hideCancel(true)
            .build()
            .show(requireActivity().supportFragmentManager, "explain")
    }

    /**
     * BGM控制
     * 改变当前状态
     * @param view 按钮
     */
    private fun onBgmClick(view: View) {
        // The preference stores 1 when music is turned on and 2 when it is turned off. startMatch
        // turns music on for a stored -1 or 1, so a user who switched it off (2) keeps it off on
        // the next match.
        viewModel.isSwitchOn().let {
            viewModel.setSwitch(!it, "click")
            PreferenceHelper.getInstance().putInt("cacheVideoQuickSwitch", (if (!it) 1 else 2))
        }
    }

    /**
     * 退出速配
     * @param view 按钮
     */
    private fun onQuitClick(view: View) {
        AxisServices.getService(IHiido::class.java)?.sendEvent("511020", "0001")


        // Quitting before the response arrives leaves this null, so freeMinute becomes 0 and the
        // normal exit dialog is shown.
        val lastResp = matchResponse.get()

        // 有免费分钟时提示
        val freeMinute = lastResp?.freeMinutes ?: 0
        if (freeMinute > 0) {
            // The free-minutes dialog needs both a positive count in the last response and a true
            // result from the view model; otherwise execution falls through to the normal dialog.
            if (viewModel.hasFreeMinutes()) {
                showFreeMinutesDialog(freeMinute)
                return
            }
        }

        // 其它
        this.showNormalExitDialog()
    }

    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Internal">

    private fun playAnimation() {
        // Runs in the lifecycle scope. Gender 0 gets one animation, while any other gender, or a
        // missing user, gets either the flipper with the heart background or the other animation,
        // depending on bgConfig.enable.
        animationJob = lifecycleScope.launch {
            // set bg view
            view?.findViewById<SVGAImageView>(R.id.sv_full_bg)?.visibility = View.VISIBLE

            // gender == 0: female animation
            if (AxisServices.getService(IUserService::class.java)?.getCurrentUserInfo()?.let { it.gender == 0 } == true) {
                // runCatching swallows a decode or play failure, leaving the background view
                // visible without an animation.
                runCatching {
                    SvgaUtil.decodeSvga("http://media.example/common/admin/file/1657680937730home_video_quick_match_female.svga")?.let {
                        SvgaUtil.playSvgaAnimation(requireView().findViewById(R.id.sv_full_bg), it)
                    }
                }
            }

            // others: heart background or male animation
            else {
                runCatching {
                    view?.findViewById<SVGAImageView>(R.id.sv_full_bg)?.show()

                    // The flipper is shown and started only in this branch; the flip-exception
                    // listener can turn the flag off for later calls.
                    if (viewModel.bgConfig()?.enable == true) {
                        view?.findViewById<VideoFlipper>(R.id.video_flipper)?.visibility = View.VISIBLE
                        view?.findViewById<VideoFlipper>(R.id.video_flipper)?.startFlip()
                        SvgaUtil.decodeSvga("http://media.example/common/admin/file/1666058424522heart_bg.svga")?.let {
                            SvgaUtil.playSvgaAnimation(requireView().findViewById(R.id.sv_full_bg), it)
                        }
                    } else {
                        view?.findViewById<VideoFlipper>(R.id.video_flipper)?.hide()
                        SvgaUtil.decodeSvga("http://media.example/common/admin/file/1657186439799home_video_quick_match_male.svga")?.let {
                            SvgaUtil.playSvgaAnimation(requireView().findViewById(R.id.sv_full_bg), it)
                        }
                    }
                }
            }
        }
    }

    private fun stopAnimations() {
        // Cancelling first stops an in-progress decode from starting playback after the views have
        // been stopped.
        animationJob?.cancel()

        // bg
        view?.findViewById<SVGAImageView>(R.id.sv_full_bg)?.stopAnimation()
        view?.findViewById<ImageView>(R.id.sv_full_bg)?.visibility = View.GONE

        // names
        view?.findViewById<SVGAImageView>(R.id.sv_names)?.stopAnimation()
        view?.findViewById<ImageView>(R.id.sv_names)?.visibility = View.GONE

        // heart flipper
        if (view?.findViewById<VideoFlipper>(R.id.video_flipper)?.visibility == View.VISIBLE) {
            view?.findViewById<VideoFlipper>(R.id.video_flipper)?.stopFlip()
        }
    }

    private fun setFlipTexts(list: List<String>) {
        requireView().findViewById<TextBannerView>(R.id.tv_flipper).run {
            setDatas(list)
            // A single entry is shown statically; any other size, including an empty list, starts
            // the animator.
            if (list.size == 1) {
                stopViewAnimator()
            } else {
                startViewAnimator()
            }
        }
    }

    private fun setupFlipText() {
        // The default of true means the welcome text is shown only on the first match that has
        // carousel text; the flag is cleared right away, so later matches skip it.
        val needWelcome = PreferenceHelper.getInstance().getBooleanOrDefault(
            "videoQuickFlipText", true)

        // 动态配置文字 && 欢迎词
        val resp = matchResponse.get()
        // Example: if the response carries carousel text and the flag is still true, that text is
        // shown alone, then replaced with the view-model list three seconds later.
        if (TextUtils.isEmpty(resp?.firstCarouselText).not() && needWelcome) {
            val list = mutableListOf<String>().apply {
                PreferenceHelper.getInstance().putBoolean("videoQuickFlipText", false)
                // The non-null assertion holds because the emptiness check above already passed.
                add(resp?.firstCarouselText!!)
                setFlipTexts(this)
                // This coroutine belongs to the lifecycle scope, not matchJob, so the replacement
                // still happens if the match is restarted within the three seconds.
                lifecycleScope.launch {
                    delay(3000L)
                    setFlipTexts(viewModel.flipTextList())
                }
            }
        }

        // 默认文字
        else {
            setFlipTexts(viewModel.flipTextList())
        }
    }

    private fun showNormalExitDialog() {
        // Leaving happens on the cancel button, delegated to onNormalExitCancel in a coroutine.
        // The confirm button only sends an event, and dismissOnBtnClick closes the dialog so
        // matching continues.
        val dialog = CommonDialog.Builder()
            .layoutId(R.layout.layout_common_dialog2)
            .cancelOnTouchOutside(false)
            .cancelable(false)
            .dismissOnBtnClick(true)
            .gravity(1)
            .content("是否退出该次视频速配？")
            .cancel("退出")
            .confirm("继续匹配", ContextCompat.getColor(requireActivity(), R.color.white))
            .cancelListener(object : CommonDialog.Builder.OnCancelListener {
                override fun onCancel() {
                    AxisServices.getService(IHiido::class.java)?.sendEvent("511020", "0002", "2")
                    lifecycleScope.launch {
                        onNormalExitCancel(this@QuickMatchSubFragment)
                    }
                }
            })
            .confirmListener(object : CommonDialog.Builder.OnConfirmListener {
                override fun onConfirm() {
                    AxisServices.getService(IHiido::class.java)?.sendEvent("511020", "0002", "1")
                }
            })
            .build()
            .show(requireActivity().supportFragmentManager, "back")
    }

    /**
     * 跳转到IM聊天界面
     */
    private fun jumpToImPage() {
        // Opens the home screen on the IM chat tab but does not finish this activity; the caller
        // does that.
        LogFacade.info(tag, "jump2IMPage")
        AxisServices.getService(IHiido::class.java)?.sendEvent("514011", "0002", "2")
        AxisServices.getService(IHomeService::class.java)
            ?.toHome(
                requireActivity(),
                mainTab = FragmentTab.IM.value, subTab = FragmentTab.IM_CHAT.value
            )
    }

    /**
     * 显示速配失败状态
     */
    private fun showMatchFailed() {
        // Failure state: hides the free-minutes text, shows the failed text and relabels the back
        // button with the IM string, which onBackClick checks, then stops all animations.
        view?.findViewById<TextView>(R.id.tv_free_video_match_content)?.hide()
        requireView().findViewById<TextView>(R.id.tv_match_failed)?.visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_matching)?.visibility = View.GONE
        requireView().findViewById<TextView>(R.id.btn_video_quick_match_back)?.text = getString(R.string.text_video_quick_match_im)

        stopAnimations()
        requireView().findViewById<ImageView>(R.id.imv_failed_bg)?.visibility = View.VISIBLE
        // Gender 0 gets one failure drawable, and every other value, or a missing user, gets the
        // other.
        if (AxisServices.getService(IUserService::class.java)?.getCurrentUserInfo()?.gender == 0) {
            // male
            requireView().findViewById<ImageView>(R.id.imv_failed_bg)?.setImageResource(R.drawable.home_video_quick_match_failed_male)
        } else {
            // female
            requireView().findViewById<ImageView>(R.id.imv_failed_bg)?.setImageResource(R.drawable.home_video_quick_match_failed_female)
        }
        AxisServices.getService(IHiido::class.java)?.sendEvent("57017", "0001")
    }

    /**
     * 显示匹配中状态
     */
    private fun showMatching() {
        // Reverses the failure state: restores the matching text and the normal back label, then
        // restarts the animation.
        requireView().findViewById<TextView>(R.id.tv_matching)?.visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tv_match_failed)?.visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.imv_failed_bg)?.visibility = View.GONE
        requireView().findViewById<TextView>(R.id.btn_video_quick_match_back)?.text = getString(R.string.text_video_quick_match_text)

        playAnimation()
    }

    private fun showFreeMinutesDialog(freeMinute: Int) {
        // minute is empty only for a non-positive count; onQuitClick calls this only with a
        // positive one.
        val minute = if (freeMinute > 0) "${freeMinute}分钟免费速配券" else ""
        val content = String.format("您还有%s未使用!", minute)

        CommonDialog.Builder()
            .layoutId(R.layout.layout_common_dialog2)
            .cancelOnTouchOutside(false)
            .cancelable(false)
            .dismissOnBtnClick(true)
            .gravity(1)
            .title("确定要退出吗？")
            .initTopView {
                (it.findViewById<View>(R.id.v_top_view) as? ViewGroup)?.let { container ->
                    (container.layoutParams as? RelativeLayout.LayoutParams)?.bottomMargin = BooleanUtils.dp(-20)
                    // The negative bottom margin of 20 dp pulls the top container down over the
                    // dialog body, and the bag icon is added inside it.
                    container.addView(ImageView(context).apply {
                        setImageResource(R.drawable.home_ico_video_match_bag)
                    })
                }
            }
            .spannableContent(SpannableString(content).apply {
                // The red span runs from the start of the coupon phrase to where the trailing
                // phrase begins. For freeMinute 10, it starts at index 3, right after the
                // three-character prefix, and covers the number and the coupon words.
                setSpan(ForegroundColorSpan(Color.parseColor("#FF5757")), content.indexOf(minute), content.indexOf("未使用"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }, Color.parseColor("#666666"))
            .cancel("退出")
            .confirm("继续匹配", ContextCompat.getColor(requireActivity(), R.color.white))
            .cancelListener(object : CommonDialog.Builder.OnCancelListener {
                override fun onCancel() {
                    AxisServices.getService(IHiido::class.java)?.sendEvent("514012", "0002", "1")
                    lifecycleScope.launch {
                        onFreeMinutesCancel(this@QuickMatchSubFragment)
                    }
                }
            })
            .confirmListener(object : CommonDialog.Builder.OnConfirmListener {
                override fun onConfirm() {
                    AxisServices.getService(IHiido::class.java)?.sendEvent("514012", "0002", "2")
                }
            })
            .build()
            .show(requireActivity().supportFragmentManager, "back")
        // The exposure event is sent after the dialog is shown, whichever button is pressed later.
        AxisServices.getService(IHiido::class.java)?.sendEvent("514012", "0001")
    }

    private fun jumpToTaskCenter() {
        LogFacade.info(tag, "jump2TaskCenter")
        AxisServices.getService(IHiido::class.java)?.sendEvent("514011", "0002", "3")
        // If the remote config or its task-center item is missing, nothing opens and nothing is
        // logged.
        AppConfigV2.getValue(AppConfigKey.PERSON_TAB_CONFIG, PersonTabConfig::class.java)?.let {
            it.taskCenterItem?.let { taskCenterItem ->
                LogFacade.info(tag, "task center item url = ${taskCenterItem.jumpUrl}")
                AxisServices.getService(IWebViewService::class.java)?.run {
                    openWebView(requireActivity(), taskCenterItem.jumpUrl)
                }
            }
        }
    }

    private fun showCancelChargeConfirm() {
        // The A/B flag is read once, so the right button's label and its target, IM or the task
        // center, always match.
        val isChatConfirm = BooleanUtils.isTrue(AxisServices.getService(IABTestService::class.java)?.videoMatchChargeTipChatConfirm())
        val rightTxt = if (isChatConfirm) {
            AppContextHolder.resourceHelper.getString(R.string.quick_match_cancel_charge_confirm_chat)
        } else {
            AppContextHolder.resourceHelper.getString(R.string.quick_match_cancel_charge_confirm_tasks)
        }

        CommonDoubleRoundDialog.newInstance(
            title = AppContextHolder.resourceHelper.getString(R.string.quick_match_cancel_charge_confirm_title),
            content = AppContextHolder.resourceHelper.getString(R.string.quick_match_cancel_charge_confirm_content),
            leftTxt = AppContextHolder.resourceHelper.getString(R.string.topic_edit_dialog_back_exit),
            rightTxt = rightTxt
        ).also { dialog ->
            dialog.setLeftClickListener {
                // Both buttons dismiss the charge dialog if it is still showing before leaving,
                // then finish through the confirm dialog's own activity.
                if (BooleanUtils.isTrue(chargeDialog?.isShowing)) {
                    chargeDialog?.dismissAllowingStateLoss()
                }
                AxisServices.getService(IHiido::class.java)?.sendEvent("514011", "0002", "1")
                dialog.requireActivity().finish()
            }
            dialog.setRightClickListener {
                if (BooleanUtils.isTrue(chargeDialog?.isShowing)) {
                    chargeDialog?.dismissAllowingStateLoss()
                }
                if (isChatConfirm) {
                    jumpToImPage()
                } else {
                    jumpToTaskCenter()
                }
                dialog.requireActivity().finish()
            }
        }.show(requireActivity())
        AxisServices.getService(IHiido::class.java)?.sendEvent("514011", "0001")
    }

    private fun cancelMatch() {
        LogFacade.info(tag, "loadMatching")
        // Dismisses whichever dialog chargeDialog holds and shows the matching UI. The old job is
        // cancelled before startMatch replaces matchJob, so only one request runs at a time.
        chargeDialog?.dismissAllowingStateLoss()
        this.showMatching()
        matchJob?.cancel()
        this.startMatch()
    }

    private fun startMatch() {
        // Clears the previous response so readers see null until the new one arrives.
        matchResponse.getAndSet(null)
        matchJob = lifecycleScope
            .launch {

                // 请求匹配 ====================================================================
                val resp = viewModel.requestStartMatch()
                matchResponse.getAndSet(resp)

                // A stored -1 means the preference was never set, and 1 means the user last turned
                // music on; both switch it on here.
                if ((PreferenceHelper.getInstance().getInt("cacheVideoQuickSwitch", -1)).let {
                        it == -1 || it == 1
                    }) {
                    viewModel.setSwitch(true, "enter")
                }

                // 速配 =========================================================================
                when (resp.code) {
                    0 -> {
                        this@QuickMatchSubFragment.setupFlipText()
                    }
                    // If back is pressed during the delay, onBackClick shows the dialog and clears
                    // chargePending, so this later call returns early. If matchJob is cancelled,
                    // the delay throws cancellation and nothing is shown.
                    1001 -> {
                        AxisServices.getService(IHiido::class.java)?.sendEvent("57002", "0001")
                        chargePending = true
                        // 延迟3秒后弹出充值框
                        delay(3_000)
                        showChargeDialog()
                    }
                    // real name invalid
                    1008 -> {
                        // The real-name dialog itself neither finishes nor restarts anything.
                        // Confirm sets needsRestart and cancel sets pendingExit, and onResume acts
                        // on both.
                        chargeDialog = CommonDialog.Builder()
                            .cancelOnTouchOutside(false)
                            .cancelable(false)
                            .content(AppContextHolder.resourceHelper.getString(R.string.one_realname))
                            .cancel(AppContextHolder.resourceHelper.getString(R.string.one_realname_no))
                            .confirmText(AppContextHolder.resourceHelper.getString(R.string.one_realname_yes))
                            .confirmListener(object : CommonDialog.Builder.OnConfirmListener {
                                override fun onConfirm() {
                                    needsRestart = true
                                }
                            })
                            .cancelListener(object : CommonDialog.Builder.OnCancelListener {
                                override fun onCancel() {
                                    pendingExit.getAndSet(true)
                                }
                            })
                            .build()
                        chargeDialog?.show(requireActivity())
                    }
                    else -> {
                        // The toast text is the response message passed through defaultIfEmpty,
                        // with a fallback that embeds the response code.
                        ToastUtils.showShortToast(resp.message?.defaultIfEmpty("视频速配失败${resp.code}"))
                    }
                }

                // 免费分钟数 =================================================================
                val freeMinute = resp.freeMinutes

                // 有免费分钟
                if (freeMinute > 0) {
                    view?.findViewById<TextView>(R.id.tv_free_video_match_content)?.show()
                    val content = "您当前拥有${freeMinute}分钟免费视频券"
                    val span: SpannableString = SpannableString(content).apply {
                        // Index 5 is the length of the five-character prefix, so the yellow span
                        // covers just the number. For 30 free minutes, it covers indices 5 to 7.
                        setSpan(
                            ForegroundColorSpan(Color.YELLOW),
                            5, content.indexOf("分钟"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                    view?.findViewById<TextView>(R.id.tv_free_video_match_content)?.text = span
                    AxisServices.getService(IHiido::class.java)?.sendEvent("510002", "0001")
                }

                // The music button stays enabled only after a successful match response.
                requireView().findViewById<TextView>(R.id.tv_quick_match_bgm)?.isEnabled = resp.code == 0

                // 匹配失败
                if (resp.code != 0) {
                    // Every non-zero code, including 1001 and 1008, ends in the failure state
                    // after its own dialog is set up.
                    showMatchFailed()
                }

                // kpi event
                AxisServices.getService(IHiido::class.java)?.sendEvent("57014", "0002", if (resp.code == 0) "1" else "2")
            }
    }

    /**
     * The pending guard makes repeated calls do nothing until a code 1001 response sets
     * chargePending again.
     */
    private fun showChargeDialog() {
        if (!chargePending) return
        chargePending = false
        // Dismisses the previous dialog, possibly the real-name one, before the field is replaced.
        if (BooleanUtils.isTrue(chargeDialog?.isShowing)) {
            chargeDialog?.dismissAllowingStateLoss()
        }
        // The field becomes null if the pay UI service is not registered, so later dismiss calls
        // on it do nothing.
        chargeDialog = AxisServices.getService(IPayUIService::class.java)?.showChargeDialog(requireActivity(), object : IPayCallback<String> {
            override fun onSuccess(s: String?, bean: PayCallBackBean?) {
                ToastUtils.showShortToast(AppContextHolder.resourceHelper.getString(R.string.revenue_charge_ok))
                // A successful payment only shows a toast and closes the dialog; the match is not
                // restarted here.
                if (BooleanUtils.isTrue(chargeDialog?.isShowing)) {
                    chargeDialog?.dismissAllowingStateLoss()
                }
            }

            override fun onPayStart() {
            }

            override fun onFail(i: Int, s: String?, bean: PayCallBackBean?) {
                ToastUtils.showShortToast(AppContextHolder.resourceHelper.getString(R.string.revenue_charge_fail))
            }

            override fun onPayStatus(purchaseStatus: PurchaseStatus, bean: PayCallBackBean?) {

            }
        }, preHandlerCancelCallback = {
            LogFacade.info(tag, "preHandlerCancelCallback")
            this@QuickMatchSubFragment.showCancelChargeConfirm()
            true
        }, paySource = IPaySource.VIDEOSPEEDDATING)
    }

    //</editor-fold>

}
