/*
 * Shows a bottom-sheet dialog of moderation actions for one group member, built at runtime from
 * the caller's role and the member's role. onViewCreated reads the arguments and gets the
 * activity-scoped MemberManagerViewModel. initData then resets the view model, adds one TextView
 * row per action into actionContainer, subscribes to the chat, sub-owner and elder LiveData, and
 * finally calls load for the member. Later LiveData values rewrite the existing rows in place.
 * onDestroyView calls release on the shared view model.
 */
package com.norvino.zenlara.detail.view

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import service.ServiceHub
import com.norvino.zenlara.R
import com.norvino.zenlara.api.IFamilyCall
import com.norvino.zenlara.base.BaseDialogFragment
import com.norvino.zenlara.detail.viewmodel.MemberManagerViewModel
import com.norvino.zenlara.role.RoleChecker
import com.norvino.zenlara.role.RoleManager
import tv.athena.util.common.SizeUtils

/**
 * 成员管理列表对话框
 */
class MemberManagerDialog : BaseDialogFragment() {

    /**
     * The role defaults hold only when there are no arguments; if arguments exist but a key is
     * absent, Bundle.getInt returns 0 instead.
     */
    private var oppositeRoleId: Int = RoleManager.normalRole()
    private var myRoleId: Int = RoleManager.normalRole()
    private var oppositeUid: Long = 0
    private lateinit var actionContainer: LinearLayout
    private lateinit var viewModel: MemberManagerViewModel
    private var subOwnerRoleView: TextView? = null
    private var elderRoleView: TextView? = null
    private var chatToggleView: TextView? = null
    private lateinit var cancelView: TextView

    /**
     * Role display names, looked up once per instance and inserted into the set, cancel and limit
     * format strings.
     */
    private var subOwnerName: String? = RoleManager.roleNames()[RoleManager.subOwnerRole()]
    private var elderName: String? = RoleManager.roleNames()[RoleManager.elderRole()]

    override fun getLayoutId(): Int {
        return R.layout.groupchat_dialog_member_manager
    }

    /**
     * Full ratios from the base class; onStart then resets the window to full width and
     * wrap-content height.
     */
    override fun getWidthRatio(): Float = 1f
    override fun getHeightRatio(): Float = 1f

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        arguments?.let {
            oppositeRoleId = it.getInt("key_opposite_role_id")
            myRoleId = it.getInt("key_my_role_id")
            oppositeUid = it.getLong("key_opposite_uid")
        }

        cancelView = view.findViewById(R.id.tvCancel)
        cancelView.setOnClickListener {
            onCancelClick(it)
        }
        actionContainer = view.findViewById(R.id.container)

        // Scoped to the activity, so the same instance is shared with other fragments of the
        // activity and outlives this dialog. That is why initData calls reset first and
        // onDestroyView calls release.
        viewModel = ViewModelProvider(requireActivity()).get(MemberManagerViewModel::class.java)
        initData()
    }

    override fun onStart() {
        super.onStart()

        // Runs in onStart, when the dialog window exists. Bottom gravity with full width and
        // wrapped height makes a bottom sheet, and the decor padding leaves 15dp side margins and
        // a 10dp bottom margin over the transparent background.
        val window = dialog!!.window!!
        val attributes = window.attributes
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
        attributes.gravity = Gravity.BOTTOM
        attributes.windowAnimations = R.style.GroupChatBottomDialogAnimationStyle
        attributes.dimAmount = 0.3f

        window.attributes = attributes
        window.setBackgroundDrawableResource(android.R.color.transparent)
        window.decorView.setPadding(SizeUtils.dp(15f), 0, SizeUtils.dp(15f), SizeUtils.dp(10f))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewModel.release()
    }

    /**
     * Rows appear in the order addActionItem is called: sub-owner, elder, mute, remove. The two
     * role rows are added only for an owner acting on a non-owner.
     */
    private fun initData() {
        viewModel.reset()

        // Example: an owner opening a member who is already sub-owner gets a cancel row that sets
        // the normal role. The elder row is still built from the member's elder status.
        if (RoleChecker.isOwner(myRoleId) && !RoleChecker.isOwner(oppositeRoleId)) {
            context?.let { ctx ->
                // 设置/取消副助手
                if (RoleChecker.isSubOwner(oppositeRoleId)) {
                    val setSubOwnerInfo = ctx.getString(R.string.groupchat_cancel_role_name, subOwnerName)
                    subOwnerRoleView = addActionItem(setSubOwnerInfo) {
                        viewModel.changeRole(oppositeUid, RoleManager.normalRole())
                    }
                } else {
                    // With a limit of 3 and a count of 3, the greyed limit row is shown, and
                    // clicking it only dismisses the dialog.
                    val count = viewModel.subOwnerCount()
                    if (count < viewModel.subOwnerLimit()) {
                        val setSubOwnerInfo = ctx.getString(R.string.groupchat_set_role_name, subOwnerName)
                        subOwnerRoleView = addActionItem(setSubOwnerInfo) {
                            viewModel.changeRole(oppositeUid, RoleManager.subOwnerRole())
                        }
                    } else {
                        val setSubOwnerInfo = ctx.getString(R.string.groupchat_set_role_name_limit, subOwnerName)
                        subOwnerRoleView = addActionItem(setSubOwnerInfo) {
                            // 已达上限，点击仅关闭对话框
                        }?.apply {
                            setTextColor(ctx.resources.getColor(R.color.groupchat_999999))
                        }
                    }

                }

                // 设置/取消元老
                if (RoleChecker.isElder(oppositeRoleId)) {
                    val setElderInfo = ctx.getString(R.string.groupchat_cancel_role_name, elderName)
                    elderRoleView = addActionItem(setElderInfo) {
                        viewModel.changeRole(oppositeUid, RoleManager.normalRole())
                    }
                } else {
                    val count = viewModel.elderCount()
                    if (count < viewModel.elderLimit()) {
                        val setElderInfo = ctx.getString(R.string.groupchat_set_role_name, elderName)
                        elderRoleView = addActionItem(setElderInfo) {
                            viewModel.changeRole(oppositeUid, RoleManager.elderRole())
                        }
                    } else {
                        val setElderInfo = ctx.getString(R.string.groupchat_set_role_name_limit, elderName)
                        elderRoleView = addActionItem(setElderInfo) {
                            // 已达上限，点击仅关闭对话框
                        }?.apply {
                            setTextColor(ctx.resources.getColor(R.color.groupchat_999999))
                        }
                    }
                }
            }
        }

        // The mute and remove rows are added whatever myRoleId is. The mute row starts with the
        // disable-chat text until chatStatus emits.
        context?.let { ctx ->
            // 禁言/取消禁言
            val disableChatInfo = ctx.getString(R.string.groupchat_disable_chat)
            chatToggleView = addActionItem(disableChatInfo) {
                viewModel.toggleChat(oppositeUid)
            }

            // 移出群
            val moveOutInfo = ctx.getString(R.string.groupchat_remove_from_group)
            addActionItem(moveOutInfo) {
                // After removeMember, an event with the caller's name and the member uid is
                // reported. The report is skipped if ServiceHub returns no IFamilyCall.
                viewModel.removeMember(oppositeUid, ctx)

                // 事件上报：踢出群
                val param = arrayListOf<String>()
                param.add(viewModel.myName())
                param.add(oppositeUid.toString())
                ServiceHub.get(IFamilyCall::class.java)?.reportEvent("1054-0015", param)
            }
        }


        // Observers use the fragment as lifecycle owner and are attached after the rows exist, so
        // updates find their views. load runs last. If a getter returns null, that status is never
        // observed.
        viewModel.chatStatus()?.observe(this, Observer {
            updateChatToggleText(it)
        })

        viewModel.subOwnerStatus()?.observe(this, Observer {
            onSubOwnerRoleChanged(it)
        })

        viewModel.elderStatus()?.observe(this, Observer {
            onElderRoleChanged(it)
        })

        viewModel.load(oppositeUid)
    }

    /**
     * Each row is 64dp high with 17sp centred text in the default colour. Its click goes through
     * onActionItemClick, so the action always runs before the dialog dismisses. The result is
     * never null despite the nullable type.
     */
    private fun addActionItem(title: String, clickEvent: () -> Unit): TextView? {
        val view = TextView(context)
        view.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            SizeUtils.dp(64f)
        )
        view.textSize = 17f
        view.setTextColor(view.context.resources.getColor(R.color.groupchat_333333))
        view.text = title
        view.gravity = Gravity.CENTER
        view.setOnClickListener {
            onActionItemClick(clickEvent, it)
        }

        actionContainer.addView(view)

        return view
    }

    private fun onActionItemClick(clickEvent: () -> Unit, view: View) {
        clickEvent()
        dismiss()
    }

    /**
     * Rewrites the sub-owner row from a later status value and restores the normal text colour.
     * The replacement click listeners call changeRole without dismissing. This does nothing when
     * the row was never created, for example for a non-owner caller.
     */
    private fun updateSubOwnerRoleView(isSubOwner: Boolean) {
        if (isSubOwner) {
            val setSubOwnerInfo = subOwnerRoleView?.context?.getString(R.string.groupchat_cancel_role_name, subOwnerName)
            subOwnerRoleView?.run {
                text = setSubOwnerInfo
                setTextColor(context.resources.getColor(R.color.groupchat_333333))
                setOnClickListener {
                    onCancelSubOwnerClick(it)
                }
            }
        } else {
            // When the member is not sub-owner and the quota is full (for example, count 3 with
            // limit 3), the row keeps whatever text and click it already had.
            if (viewModel.subOwnerCount() >= viewModel.subOwnerLimit()) return
            val setSubOwnerInfo = subOwnerRoleView?.context?.getString(R.string.groupchat_set_role_name, subOwnerName)
            subOwnerRoleView?.run {
                text = setSubOwnerInfo
                setTextColor(context.resources.getColor(R.color.groupchat_333333))
                setOnClickListener {
                    onSetSubOwnerClick(it)
                }
            }
        }
    }

    /**
     * Same flow as the sub-owner update, applied to the elder row and the elder quota.
     */
    private fun updateElderRoleView(isElder: Boolean) {
        if (isElder) {
            val setElderInfo = elderRoleView?.context?.getString(R.string.groupchat_cancel_role_name, elderName)
            elderRoleView?.run {
                text = setElderInfo
                setTextColor(context.resources.getColor(R.color.groupchat_333333))
                setOnClickListener {
                    onCancelElderClick(it)
                }
            }
        } else {
            if (viewModel.elderCount() >= viewModel.elderLimit()) return
            val setElderInfo = elderRoleView?.context?.getString(R.string.groupchat_set_role_name, elderName)
            elderRoleView?.run {
                text = setElderInfo
                setTextColor(context.resources.getColor(R.color.groupchat_333333))
                setOnClickListener {
                    onSetElderClick(it)
                }
            }
        }
    }

    /**
     * true means the member is currently muted, so the row offers to enable chat. false offers to
     * disable it.
     */
    private fun updateChatToggleText(newBan: Boolean) {
        if (newBan) {
            chatToggleView?.text = context?.getString(R.string.groupchat_enable_chat)
        } else {
            chatToggleView?.text = context?.getString(R.string.groupchat_disable_chat)
        }
    }

    /**
     * Forwards the emitted flag as isSubOwner, unchanged.
     */
    private fun onSubOwnerRoleChanged(newBan: Boolean) {
        updateSubOwnerRoleView(newBan)
    }

    private fun onElderRoleChanged(newBan: Boolean) {
        updateElderRoleView(newBan)
    }

    private fun onCancelClick(view: View) {
        dismiss()
    }

    /**
     * Used only by listeners installed in updateElderRoleView, so the dialog stays open after
     * these role changes.
     */
    private fun onSetElderClick(view: View) {
        viewModel.changeRole(oppositeUid, RoleManager.elderRole())
    }

    private fun onSetSubOwnerClick(view: View) {
        viewModel.changeRole(oppositeUid, RoleManager.subOwnerRole())
    }

    private fun onCancelSubOwnerClick(view: View) {
        viewModel.changeRole(oppositeUid, RoleManager.normalRole())
    }

    private fun onCancelElderClick(view: View) {
        viewModel.changeRole(oppositeUid, RoleManager.normalRole())
    }

    companion object{


    }

}
