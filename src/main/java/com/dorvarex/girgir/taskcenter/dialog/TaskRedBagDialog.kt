/*
 * Shows the task-center red bag as a frameless, non-cancelable popup that starts on a cover stage
 * and then moves to either a reward panel or a task-list panel. A caller first passes in a
 * finished-mission notice (type 1) or a mission-group progress (type 2), then shows the dialog
 * through showByManager; onViewCreated wires the views and enters the cover state. Tapping the
 * pulsing open button calls updateUiState with redBagType, which works because the type numbers
 * equal the state constants 1 and 2. The two nullable payloads drive all text, navigation and
 * analytics events, with groupProgress taking precedence wherever both are read. Dismissal cancels
 * the pulse animators and runs the chained dismiss listeners.
 */
package com.dorvarex.girgir.taskcenter.dialog

import android.animation.ObjectAnimator
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.sdk.openadsdk.TTAdLoadType
import com.dorvarex.girgir.ad.CSJMangerHolder
import com.dorvarex.girgir.framework.dataconfig.data.FragmentTab
import com.dorvarex.girgir.framework.glide.GlideUtilsKt
import com.dorvarex.girgir.framework.platform.IDialog
import com.dorvarex.girgir.framework.util.ScreenUtils
import com.dorvarex.girgir.framework.util.dp
import com.dorvarex.girgir.framework.util.dpSize
import tv.athena.util.view.onClick
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.home.api.IHomeService
import com.dorvarex.girgir.personal.R
import com.dorvarex.girgir.schemalaunch.IUriService
import com.yy.spf.proto.nano.SpfMission
import axis.ServiceHub
import app.log.LogFacade
import FeatureSwitch.ChannelServiceImpl
import kotlinx.coroutines.launch

/**
 * @Description任务中心小红包弹窗
 */
class TaskRedBagDialog: BaseDialog(), IDialog {
    companion object {
        /**
         * 弹窗 UI 状态：0 红包封面，1 任务奖励，2 新手交友红包任务列表。
         */
        const val UI_STATE_WAITE_OPEN_RED_BAG = 0
        /**
         * Values 1 and 2 equal the redBagType values set by setFinishedNotice and
         * setFirstOpenDataAndType, so the open-button click can pass redBagType straight to
         * updateUiState; state 1 shows the reward panel fl_red_bag_open and state 2 the task list.
         */
        const val UI_STATE_FLIP_ANI_RUNNING = 1
        const val UI_STATE_WAITE_FINISHED_TASK = 2
    }
    /**
     * Set only by setFinishedNotice; supplies the reward list, button labels, jump URLs and event
     * fields for state 1, and the fallback mission name elsewhere.
     */
    private var finishedNotice: SpfMission.MissionFinishedNotice? = null
    /**
     * Set only by setFirstOpenDataAndType; when non-null it wins over finishedNotice for the shown
     * and reported name and selects the type-2 cover title and event IDs, whatever redBagType
     * holds.
     */
    private var groupProgress: SpfMission.MissionGroupProgress? = null
    /**
     * Both pulse animators are created in startScaleAnimators and dropped by cancelAnimators,
     * which runs before each start, on leaving the cover state and on dismiss, because they repeat
     * forever.
     */
    var scaleXAnimator: ObjectAnimator? = null
    var scaleYAnimator: ObjectAnimator? = null

    override fun getPageName(): String = "TaskRedBagDialog"

    override fun canReplace(): Boolean = false

    /**
     * Null until setDismissListener is first called; invoked once per onDismiss.
     */
    private var dismissListener: (() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.personal_dialog_task_red_bag, container)
    }

    // 弹窗类型：1 任务红包，2 新手交友红包
    var redBagType = -1
    /**
     * -1 means no panel has been shown yet; the hide step in updateUiState has no branch for it,
     * so the first transition only shows. If neither setter ran, redBagType stays -1 and the open
     * click passes -1, which hides the cover without showing any panel.
     */
    var uiState = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The popup theme with no frame; DialogFragment styles must be set here, before the dialog
        // is built.
        setStyle(STYLE_NO_FRAME, R.style.theme_popupdialog_style)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The pulse animators loop infinitely, so they are stopped before listeners are notified.
        cancelAnimators()
        dismissListener?.invoke()
    }

    override fun onResume() {
        super.onResume()

        val dialog = dialog

        if (dialog != null) {
            val window: Window? = dialog.window
            // Fixes the width at 300dp converted to pixels and lets the height follow the content;
            // this is reapplied on every resume.
            window?.setLayout(ScreenUtils.dip2px(300), ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        // Back presses and outside touches do not close the dialog; only the close button and the
        // action buttons call dismiss.
        dialog?.setCancelable(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LogFacade.info("TaskRedBagDialog", "current red bag type is $redBagType")
        // The adapter and click listeners are attached before updateUiState renders the cover, and
        // the impression events are sent once per view creation.
        initRecyclerView()
        initListen()
        updateUiState(UI_STATE_WAITE_OPEN_RED_BAG)
        ServiceHub.getService(IHiido::class.java)?.sendEvent("56004", "0006")
        sendMissionOpenDialogHiidoEvent()
    }

    /**
     * 发送任务中心弹窗埋点
     */
    private fun sendMissionOpenDialogHiidoEvent() {
        // Group name first, then the finished mission's name; null when neither payload has one.
        val name = groupProgress?.missionGroupName ?: finishedNotice?.missionProgressMsg?.missionName

        if (groupProgress != null) {
            ServiceHub.getService(IHiido::class.java)?.sendEvent("513001", "0001")
        } else {
            // A blank or missing name is replaced by a fixed label; the last argument reflects the
            // channel switch as "1" or "2".
            ServiceHub.getService(IHiido::class.java)?.sendEvent("510007", "0001",
                    if (!name.isNullOrBlank()) name else "做任务 领奖励",
                    if (ChannelServiceImpl.isEnabled()) "1" else "2")
        }
    }

    override fun setDismissListener(listener: () -> Unit) {
        // Chains rather than replaces: with A registered, adding B stores a lambda that runs A
        // then B, so dismissal runs the listeners in registration order.
        dismissListener?.let {
            dismissListener = {
                it()
                listener()
            }
        } ?: let {
            dismissListener = listener
        }
    }

    override fun showByManager(fragment: Fragment) {
        this.show(fragment)
    }

    override fun showByManager(act: FragmentActivity): Boolean {
        this.show(act)
        return true
    }

    /**
     * Created on first use in initRecyclerView; the same instance later receives the group's
     * missions in the task-list state.
     */
    private val taskItemAdapter by lazy {
        TaskRedBagItemAdapter()
    }

    /**
     * Marks the dialog as type 1 (reward panel); call this before showing, since onViewCreated and
     * the open click read these fields.
     */
    fun setFinishedNotice(notice: SpfMission.MissionFinishedNotice) {
        this.redBagType = 1
        notice.let {

            this.finishedNotice = it
        }
    }

    /**
     * Marks the dialog as type 2 (task list) and stores the group; also starts an ad preload in
     * lifecycleScope, which is cancelled if the fragment is destroyed first.
     */
    fun setFirstOpenDataAndType(notice: SpfMission.MissionGroupProgress) {
        this.redBagType = 2
        notice.let {
            this.groupProgress = it
        }

        // 提前预加载广告
        lifecycleScope.launch {
            CSJMangerHolder.loadAd(TTAdLoadType.LOAD)
        }
    }

    /**
     * Fills up to three reward slots from missionRewardMsgs and does nothing when that list is
     * null. A list of 1 gives one 90dp slot; 2 gives two 90dp slots with a 24dp gap; 3 or more
     * gives three 70dp slots with 13dp gaps and ignores any extra rewards, because size 2 is
     * matched first and the range branch effectively starts at 3. An empty list matches no branch
     * and leaves the slots as laid out.
     */
    private fun bindRewardViews() {
        finishedNotice?.missionProgressMsg?.missionRewardMsgs?.let { rewardMsg ->
            requireView().findViewById<View>(R.id.fl_red_bag_open).visibility = View.VISIBLE
            // The fixed label is used only when the name is null, not when it is empty.
            requireView().findViewById<TextView>(R.id.tv_red_bag_open_task_name).text = finishedNotice?.missionProgressMsg?.missionName ?: "做任务 赚收益"
            when (rewardMsg.size) {
                1 -> {
                    requireView().findViewById<LinearLayout>(R.id.ctl_red_bag_content0).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.ctl_red_bag_content0).layoutParams.width = 90.dp
                    requireView().findViewById<View>(R.id.v_red_bag_content01).visibility = View.GONE
                    requireView().findViewById<View>(R.id.v_red_bag_content12).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.ctl_red_bag_content1).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.ctl_red_bag_content2).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.tv_red_bag_content0).text = rewardMsg[0].showRewardNick
                    GlideUtilsKt.loadImage(requireView().findViewById<ImageView>(R.id.iv_red_bag_content0), rewardMsg[0].rewardIcon, 42.dpSize, 42.dpSize)
                }
                2 -> {
                    requireView().findViewById<LinearLayout>(R.id.ctl_red_bag_content0).visibility = View.VISIBLE
                    requireView().findViewById<View>(R.id.v_red_bag_content01).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.ctl_red_bag_content1).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.ctl_red_bag_content0).layoutParams.width = 90.dp
                    requireView().findViewById<LinearLayout>(R.id.ctl_red_bag_content1).layoutParams.width = 90.dp
                    requireView().findViewById<View>(R.id.v_red_bag_content01).layoutParams.width = 24.dp
                    requireView().findViewById<View>(R.id.v_red_bag_content12).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.ctl_red_bag_content2).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.tv_red_bag_content0).text = rewardMsg[0].showRewardNick
                    GlideUtilsKt.loadImage(requireView().findViewById<ImageView>(R.id.iv_red_bag_content0), rewardMsg[0].rewardIcon, 42.dpSize, 42.dpSize)
                    requireView().findViewById<TextView>(R.id.tv_red_bag_content1).text = rewardMsg[1].showRewardNick
                    GlideUtilsKt.loadImage(requireView().findViewById<ImageView>(R.id.iv_red_bag_content1), rewardMsg[1].rewardIcon, 42.dpSize, 42.dpSize)
                }
                in 2..Integer.MAX_VALUE -> {
                    requireView().findViewById<LinearLayout>(R.id.ctl_red_bag_content0).visibility = View.VISIBLE
                    requireView().findViewById<View>(R.id.v_red_bag_content01).visibility = View.VISIBLE
                    requireView().findViewById<View>(R.id.v_red_bag_content12).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.ctl_red_bag_content1).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.ctl_red_bag_content2).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.ctl_red_bag_content0).layoutParams.width = 70.dp
                    requireView().findViewById<LinearLayout>(R.id.ctl_red_bag_content1).layoutParams.width = 70.dp
                    requireView().findViewById<LinearLayout>(R.id.ctl_red_bag_content2).layoutParams.width = 70.dp
                    requireView().findViewById<View>(R.id.v_red_bag_content01).layoutParams.width = 13.dp
                    requireView().findViewById<View>(R.id.v_red_bag_content12).layoutParams.width = 13.dp
                    requireView().findViewById<TextView>(R.id.tv_red_bag_content0).text = rewardMsg[0].showRewardNick
                    GlideUtilsKt.loadImage(requireView().findViewById<ImageView>(R.id.iv_red_bag_content0), rewardMsg[0].rewardIcon, 42.dpSize, 42.dpSize)
                    requireView().findViewById<TextView>(R.id.tv_red_bag_content1).text = rewardMsg[1].showRewardNick
                    GlideUtilsKt.loadImage(requireView().findViewById<ImageView>(R.id.iv_red_bag_content1), rewardMsg[1].rewardIcon, 42.dpSize, 42.dpSize)
                    requireView().findViewById<TextView>(R.id.tv_red_bag_content2).text = rewardMsg[2].showRewardNick
                    GlideUtilsKt.loadImage(requireView().findViewById<ImageView>(R.id.iv_red_bag_content2), rewardMsg[2].rewardIcon, 42.dpSize, 42.dpSize)
                }
            }
        }
    }

    private fun cancelAnimators() {
        scaleXAnimator?.cancel()
        scaleXAnimator = null

        scaleYAnimator?.cancel()
        scaleYAnimator = null
    }

    private fun startScaleAnimators() {
        // Clears any running pair first so that re-entering the cover state does not stack
        // animators.
        cancelAnimators()

        // Scales iv_open 1 → 1.1 → 1 over 2000 ms with linear timing, looping; X and Y run as
        // separate animators started together.
        scaleXAnimator = ObjectAnimator.ofFloat(requireView().findViewById<ImageView>(R.id.iv_open), "scaleX", 1f, 1.1f, 1f).apply {
            duration = 2000
            repeatCount = ObjectAnimator.INFINITE
            interpolator = LinearInterpolator()

            start()
        }
        scaleYAnimator = ObjectAnimator.ofFloat(requireView().findViewById<ImageView>(R.id.iv_open), "scaleY", 1f, 1.1f, 1f).apply {
            duration = 2000
            repeatCount = ObjectAnimator.INFINITE
            interpolator = LinearInterpolator()
            start()
        }
    }

    private fun initListen() {
        requireView().findViewById<ImageView>(R.id.iv_open).onClick {
            // redBagType 1 leads to the reward panel and 2 to the task list, since the type values
            // equal the state constants.
            updateUiState(redBagType)
            val name = groupProgress?.missionGroupName ?: finishedNotice?.missionProgressMsg?.missionName
            if (groupProgress != null) {
                ServiceHub.getService(IHiido::class.java)?.sendEvent("513001", "0002")
            } else {
                // The fourth argument "1" marks an open click; the close handler sends "2" in the
                // same slot.
                ServiceHub.getService(IHiido::class.java)?.sendEvent("510007", "0002",
                        if (!name.isNullOrBlank()) name else "做任务 领奖励", "1",
                        if (ChannelServiceImpl.isEnabled()) "1" else "2")
            }
        }
        requireView().findViewById<ImageView>(R.id.iv_close).onClick {
            // Dismisses first; the event below still runs because it only reads fields.
            dismiss()
            val name = groupProgress?.missionGroupName ?: finishedNotice?.missionProgressMsg?.missionName
            if (groupProgress != null) {
                ServiceHub.getService(IHiido::class.java)?.sendEvent("513004", if (ChannelServiceImpl.isEnabled()) "1" else "2", "3")
            } else {
                ServiceHub.getService(IHiido::class.java)?.sendEvent("510007", "0002",
                        if (!name.isNullOrBlank()) name else "做任务 领奖励",
                        "2",
                        if (ChannelServiceImpl.isEnabled()) "1" else "2")
            }

        }
        requireView().findViewById<TextView>(R.id.tv_register_bag_goto_find).onClick {
            dismiss()
            // Joins the mission names with no separator, e.g. "A" and "B" give "AB"; the result is
            // empty when there is no group.
            val progressMsgName = StringBuilder().apply {
                groupProgress?.missionProgressMsg?.forEach {
                    this.append("${it.missionName}")
                }
            }
            ServiceHub.getService(IHiido::class.java)?.sendEvent("513002", "0001", if (ChannelServiceImpl.isEnabled()) "1" else "2", progressMsgName.toString())
            // The channel switch picks the destination: the IM chat tab when enabled, otherwise
            // the home recommend tab.
            if (ChannelServiceImpl.isEnabled()) {
                ServiceHub.getService(IHomeService::class.java)?.toHome(
                    requireActivity(),
                    mainTab = FragmentTab.IM.value,
                    subTab = FragmentTab.IM_CHAT.value
                )
            } else {
                ServiceHub.getService(IHomeService::class.java)?.toHome(
                    requireActivity(),
                    mainTab = FragmentTab.HOME.value,
                    subTab = FragmentTab.RECOMMEND.value
                )
            }
        }
    }

    private fun initRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.rv_register_bag).apply {
            // Horizontal list of the group's missions.
            layoutManager = LinearLayoutManager(requireContext()).apply {
                orientation = LinearLayoutManager.HORIZONTAL
            }
            adapter = taskItemAdapter
        }
    }

    /**
     * Works in two phases: first hides the panel for the current uiState, then shows the panel for
     * state and records it. The cover state restarts the pulse, and leaving the cover cancels it.
     */
    private fun updateUiState(state: Int) {
        when (uiState) {
            UI_STATE_WAITE_OPEN_RED_BAG -> {
                cancelAnimators()
                requireView().findViewById<View>(R.id.fl_red_bag_cover).visibility = View.GONE
            }
            UI_STATE_WAITE_FINISHED_TASK -> {
                requireView().findViewById<View>(R.id.fl_red_bag_open_first).visibility = View.GONE
            }
            UI_STATE_FLIP_ANI_RUNNING -> {
                requireView().findViewById<View>(R.id.fl_red_bag_open).visibility = View.GONE
            }
        }
        when(state) {
            UI_STATE_WAITE_OPEN_RED_BAG -> {
                requireView().findViewById<View>(R.id.fl_red_bag_cover).visibility = View.VISIBLE
                val name = groupProgress?.missionGroupName ?: finishedNotice?.missionProgressMsg?.missionName
                // A non-null group selects the new-user friend title; otherwise the
                // congratulations title is shown.
                requireView().findViewById<TextView>(R.id.tv_red_packet_name).text = if (groupProgress != null) "新手交友红包" else "恭喜获得"
                requireView().findViewById<TextView>(R.id.tv_red_packet_task_name).text = if (!name.isNullOrBlank()) name else ""
                startScaleAnimators()
            }
            UI_STATE_WAITE_FINISHED_TASK -> {
                requireView().findViewById<View>(R.id.fl_red_bag_open_first).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_register_bag_bottom_title).text = groupProgress?.missionGroupBottomTitle
                // Only a non-empty mission list reaches the adapter, which receives a fresh
                // ArrayList copy.
                groupProgress?.missionProgressMsg?.takeIf {data -> data.isNotEmpty() }?.let { data ->
                    taskItemAdapter.setData(catalogs = ArrayList(data.toList()))
                }
                ServiceHub.getService(IHiido::class.java)?.sendEvent("513002", "0001", if (ChannelServiceImpl.isEnabled()) "1" else "2")
            }
            UI_STATE_FLIP_ANI_RUNNING -> {
                // Type-1 branch: bindRewardViews makes the reward panel visible only when the
                // notice carries a reward list.
                bindRewardViews()
                requireView().findViewById<TextView>(R.id.tv_red_bag_goto).apply {
                    text = finishedNotice?.buttonToast
                    // The secondary button is made visible only for a non-empty secButtonToast;
                    // nothing here hides it.
                    if (!TextUtils.isEmpty(finishedNotice?.secButtonToast)) {
                        requireView().findViewById<TextView>(R.id.tv_red_bag_goto_sec).visibility = View.VISIBLE
                    }
                }
                requireView().findViewById<TextView>(R.id.tv_red_bag_goto_sec).text = "${finishedNotice?.secButtonToast} >"
                // Both buttons dismiss, hand their URL to IUriService and report it, sending "x"
                // when the URL is null.
                requireView().findViewById<TextView>(R.id.tv_red_bag_goto).onClick {
                    dismiss()
                    ServiceHub.getService(IUriService::class.java)?.let {
                        it.handlerUriDefaults(finishedNotice?.jumpUrl)
                    }
                    ServiceHub.getService(IHiido::class.java)?.let {
                        it.sendEvent("513004", "0002", if (ChannelServiceImpl.isEnabled()) "1" else "2", finishedNotice?.jumpUrl ?: "x")
                    }
                }
                requireView().findViewById<TextView>(R.id.tv_red_bag_goto_sec).onClick {
                    dismiss()
                    ServiceHub.getService(IUriService::class.java)?.let {
                        it.handlerUriDefaults(finishedNotice?.secJumpUrl)
                    }
                    ServiceHub.getService(IHiido::class.java)?.let {
                        it.sendEvent("513004", "0002", if (ChannelServiceImpl.isEnabled()) "1" else "2", finishedNotice?.secJumpUrl ?: "x")
                    }
                }
                ServiceHub.getService(IHiido::class.java)?.let {
                    // The showRewardNum of the single missionRewardMsg and the mission id are sent
                    // as strings.
                    val reaby = finishedNotice?.missionProgressMsg?.missionRewardMsg?.showRewardNum
                    val missionId = finishedNotice?.missionProgressMsg?.missionId
                    it.sendEvent("56005", "0009", reaby.toString(), missionId.toString())
                }
                val name = groupProgress?.missionGroupName ?: finishedNotice?.missionProgressMsg?.missionName
                // Reports the panel impression with the ad strategy type and the name, sending "0"
                // for either when it is missing.
                ServiceHub.getService(IHiido::class.java)?.sendEvent(
                        "513004",
                        "0001",
                    if (ChannelServiceImpl.isEnabled()) "1" else "2",
                    finishedNotice?.advertisingStrategyType?.toString() ?: "0",
                    name ?: "0")

            }
        }
        // Recorded last so that the next call knows which panel to hide.
        uiState = state
    }
}
