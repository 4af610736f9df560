/*
 * A full-width bottom dialog lets the user pick how a group handles join requests: pass
 * automatically, admin review, or condition-based with one editable item per threshold setting. On
 * view creation it reads the group id, wires the radio group and confirm button, registers
 * observers on the view model's apply-condition and threshold LiveData, then triggers both
 * fetches. The pending choice lives in applyCondition, and syncConfirmState compares it with the
 * view model's loaded value, and with each item's state in condition mode, to turn the confirm
 * button on or off. Confirm sends the choice; the callback passed to updateApplyCondition posts it
 * back, shows a toast, sends any item thresholds and dismisses.
 */
package com.norvino.zenlara.setting.view

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.duowan.voice.family.protocol.svc.FamilySvcPrivilegeThreshold
import com.norvino.zenlara.R
import com.norvino.zenlara.base.BaseDialogFragment
import com.norvino.zenlara.setting.ApplyConditionSetting
import com.norvino.zenlara.setting.GroupSettingViewModel
import com.norvino.zenlara.util.gone
import com.norvino.zenlara.util.visible
import kotlinx.coroutines.launch
import tv.athena.util.common.SizeUtils
import tv.athena.util.toast.ChannelServiceImpl

/**
 * @Description: 群申请设置
 */
class GroupRequestDialog : BaseDialogFragment() {
    override fun getWidthRatio() = 1f

    override fun getHeightRatio() = 1f

    override fun getLayoutId() = R.layout.groupchat_dialog_group_request

    private val viewModel: GroupSettingViewModel by activityViewModels()
    /**
     * Falls back to empty when the argument is missing, and is still passed to every fetch and
     * update call.
     */
    private var groupId: String = ""

    private lateinit var radioGroup: RadioGroup
    private lateinit var rbPass: RadioButton
    private lateinit var rbReview: RadioButton
    private lateinit var rbCondition: RadioButton
    private lateinit var tvConfirm: TextView
    private lateinit var container: LinearLayout
    private lateinit var divider: View

    /**
     * Filled only by the threshold observer, in the same order as the views added to container.
     */
    private val conditionItemViewList: MutableList<ApplyConditionItemView> by lazy {
        mutableListOf()
    }

    /**
     * The user's unsaved selection, changed by the radio listener; the view model's LiveData holds
     * the loaded or last saved value it is compared against.
     */
    private var applyCondition: ApplyConditionSetting = ApplyConditionSetting.AUTO

    override fun onResume() {
        super.onResume()
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onStart() {
        super.onStart()
        // The non-null assertions assume the dialog and its window already exist by onStart.
        dialog!!.window!!.apply {
            val layoutParams = attributes
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.height  = ViewGroup.LayoutParams.WRAP_CONTENT
            layoutParams.gravity = Gravity.BOTTOM
            layoutParams.windowAnimations = R.style.GroupChatBottomDialogAnimationStyle
            layoutParams.dimAmount = 0.3f
            attributes = layoutParams
            setBackgroundDrawableResource(android.R.color.transparent)
            // With the transparent background, this padding leaves a 15dp margin on each side and
            // 28dp below the sheet.
            decorView.setPadding(
                SizeUtils.dp2px(15f),
                0,
                SizeUtils.dp2px(15f),
                SizeUtils.dp2px(28f)
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        groupId = arguments?.getString(KEY_GROUP_ID) ?: ""

        radioGroup = view.findViewById(R.id.radioGroup)
        rbPass = view.findViewById(R.id.rbPass)
        rbReview = view.findViewById(R.id.rbReview)
        rbCondition = view.findViewById(R.id.rbCondition)
        tvConfirm = view.findViewById(R.id.tvConfirm)
        container = view.findViewById(R.id.container)
        // The condition items and divider stay hidden until the condition option is checked.
        container.gone()
        divider = view.findViewById(R.id.divider)
        divider.gone()

        // Each change stores the pending condition, shows the item container only for CONDITION,
        // then recomputes whether confirm can be pressed.
        radioGroup.setOnCheckedChangeListener { group, checkedId ->
            when(checkedId) {
                R.id.rbPass -> {
                    applyCondition = ApplyConditionSetting.AUTO
                    container.gone()
                    divider.gone()
                }
                R.id.rbReview -> {
                    applyCondition = ApplyConditionSetting.ADMIN
                    container.gone()
                    divider.gone()
                }
                R.id.rbCondition -> {
                    applyCondition = ApplyConditionSetting.CONDITION
                    container.visible()
                    divider.visible()
                }
            }
            syncConfirmState()
        }

        tvConfirm.setOnClickListener {
            // 发送服务端
            viewModel.updateApplyCondition(groupId, applyCondition) {
                lifecycleScope.launch {
                    // Reads applyCondition when the callback runs, not when confirm was tapped.
                    val value = applyCondition
                    // Posting makes the observer below re-check the matching radio and disable the
                    // confirm button again.
                    viewModel.getApplyConditionData().postValue(value)

                    getContext()?.getString(R.string.groupchat_operate_success)?.let {
                        ChannelServiceImpl.showToast(it)
                    }
                    // Only item views whose data is non-null are sent; if none are, the threshold
                    // update is skipped.
                    val list = mutableListOf<FamilySvcPrivilegeThreshold.ThresholdSetting>()
                    conditionItemViewList.forEach {
                        it.data?.let { threshold->
                            list.add(threshold)
                        }
                    }
                    if (list.isNotEmpty()) {
                        viewModel.updateThresholdSettings(groupId, list)
                    }
                    dismissAllowingStateLoss()
                }
            }
        }

        // When a fetched or posted value changes the checked radio, the change listener runs first
        // and updates applyCondition; the updateConfirmButton(false) that follows overrides its
        // result, so a freshly loaded state starts disabled.
        viewModel.getApplyConditionData().observe(this) { condition->
            when(condition) {
                ApplyConditionSetting.AUTO -> {
                    rbPass.isChecked = true
                }
                ApplyConditionSetting.ADMIN -> {
                    rbReview.isChecked = true
                }
                ApplyConditionSetting.CONDITION -> {
                    rbCondition.isChecked = true
                }
                else -> {}
            }
            updateConfirmButton(false)
        }

        // Every emission discards and rebuilds all item views, and each item reports edits back
        // through syncConfirmState.
        viewModel.getThresholdSettingsData().observe(this) { list->
            conditionItemViewList.clear()
            container.removeAllViews()
            list.forEach {
                val conditionView = ApplyConditionItemView(requireContext()) {
                    syncConfirmState()
                }
                conditionView.data = it
                container.addView(conditionView)
                conditionItemViewList.add(conditionView)
            }
            // An empty threshold list hides the condition option entirely.
            if (list.isEmpty()) {
                rbCondition.visibility = View.GONE
            } else {
                rbCondition.visibility = View.VISIBLE
            }
        }
        // Fetches are started after both observers are registered, so their results reach the
        // views.
        viewModel.fetchApplyCondition(groupId)
        viewModel.fetchThresholdSettings(groupId)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Clickability and background change together so the button looks the way it behaves.
     */
    private fun updateConfirmButton(enabled: Boolean) {
        if (enabled) {
            tvConfirm.isClickable = true
            tvConfirm.background = tvConfirm.context?.getDrawable(R.drawable.groupchat_shape_dissolve_confirm_bg)
        } else {
            tvConfirm.isClickable = false
            tvConfirm.background = tvConfirm.context?.getDrawable(R.drawable.groupchat_shape_not_click_confirm_bg)
        }
    }

    /**
     * Does nothing outside CONDITION mode. Any item still needing a selection disables confirm;
     * return@forEach only skips the rest of that item's check, so the loop goes on. Otherwise any
     * modified item enables it, and with none modified it is enabled only if the choice differs
     * from the loaded value. Example: loaded AUTO, user picks CONDITION, items filled but
     * unchanged, so confirm is enabled.
     */
    private fun refreshConfirmState() {
        if (applyCondition == ApplyConditionSetting.CONDITION) {
            var hasModify = false
            var paramNotFill = false
            conditionItemViewList.forEach {
                if (it.isNeedSelect()) {
                    paramNotFill = true
                    return@forEach
                }
                if (it.isModify()) {
                    hasModify = true
                }
            }
            if (paramNotFill) {
                // 未选参数
                updateConfirmButton(false)
            } else {
                if (hasModify) {
                    updateConfirmButton(true)
                } else {
                    // 和默认申请条件比较
                    if (applyCondition == viewModel.getApplyConditionData().value) {
                        updateConfirmButton(false)
                    } else {
                        updateConfirmButton(true)
                    }
                }
            }
        }
    }

    /**
     * For pass or review, confirm is enabled only when the choice differs from the loaded value.
     * Example: loaded ADMIN, picking AUTO enables it and picking ADMIN again disables it.
     * CONDITION is always handed to refreshConfirmState.
     */
    private fun syncConfirmState() {
        if (applyCondition == viewModel.getApplyConditionData().value) {
            if (applyCondition == ApplyConditionSetting.CONDITION) {
                // 比较每个item是否有变动
                refreshConfirmState()
            } else {
                updateConfirmButton(false)
            }
        } else {
            if (applyCondition == ApplyConditionSetting.CONDITION) {
                // 比较每个item是否有变动
                refreshConfirmState()
            } else {
                updateConfirmButton(true)
            }
        }
    }

    fun show(activity: FragmentActivity) {
        // The fixed tag is passed to safeShow together with the activity's fragment manager.
        safeShow(activity.supportFragmentManager, "GroupRequestDialog")
    }

    companion object {
        /**
         * Key for the group id argument read in onViewCreated.
         */
        const val KEY_GROUP_ID = "key_group_id"
    }
}
