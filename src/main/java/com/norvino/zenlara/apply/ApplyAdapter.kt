/*
 * Shows join-family applications as list rows and keeps each row's agree, refuse and status views
 * in step with the application's audit status. A full bind in convert fills the avatar, name,
 * gender-styled age badge and status. A partial bind in convertPayloads only switches the audit
 * views; it runs when the activity calls notifyItemChanged with an ApplyStatus payload after an
 * audit. Taps on the two action buttons are sent to the item-child click listener, which the
 * activity sets.
 */
package com.norvino.zenlara.apply

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.duowan.voice.family.protocol.FamilyCommonEnums
import com.duowan.voice.family.protocol.svc.FamilySvcAggregation
import com.norvino.zenlara.R
import com.norvino.zenlara.util.AvatarLoader

class ApplyAdapter : BaseQuickAdapter<FamilySvcAggregation.ApplyJoinFamilyInfo, ApplyAdapter.ApplyViewHolder>(
    R.layout.groupchat_item_apply
) {

    /**
     * Looks up each child view once per row view, so later binds reuse these references.
     */
    class ApplyViewHolder(view: View) : BaseViewHolder(view) {
        val headerView = view.findViewById<ImageView>(R.id.ivHeader)
        val nameView = view.findViewById<TextView>(R.id.tvName)
        val ageView = view.findViewById<TextView>(R.id.tvAge)
        val statusView = view.findViewById<TextView>(R.id.tvStatus)
        val refuseView = view.findViewById<ImageView>(R.id.ivRefuse)
        val agreeView = view.findViewById<ImageView>(R.id.ivAgree)
    }

    /**
     * 检测切换审核状态
     *
     */
    override fun convertPayloads(helper: ApplyViewHolder, info: FamilySvcAggregation.ApplyJoinFamilyInfo?, payloads: MutableList<Any>) {
        if (payloads.isNotEmpty()) {
            // Only the first payload is read, and it is cast to ApplyStatus, which matches the
            // payload the activity sends from applyChanged; an empty list leaves the row as it is.
            updateAuditState(payloads[0] as FamilyCommonEnums.ApplyStatus, helper = helper)
        }
    }

    /**
     * 更新审核状态
     */
    private fun updateAuditState(auditStatus: FamilyCommonEnums.ApplyStatus, helper: ApplyViewHolder) {
        // PENDING_AUDIT shows both action buttons and hides the status label; every other status
        // hides the buttons and shows the label. For example, PASSED gives no buttons and a
        // visible label with the passed text.
        when (auditStatus) {
            FamilyCommonEnums.ApplyStatus.PENDING_AUDIT -> {
                helper.statusView?.visibility = View.GONE
                helper.refuseView?.visibility = View.VISIBLE
                helper.agreeView?.visibility = View.VISIBLE
            }
            else -> {
                helper.refuseView?.visibility = View.GONE
                helper.agreeView?.visibility = View.GONE
                helper.statusView?.visibility = View.VISIBLE
                helper.statusView?.setTextColor(Color.parseColor("#999999"))
                // The grey color is set first, so only REFUSED needs to override it; any status
                // other than the three named here gets the generic handled text.
                when (auditStatus) {
                    FamilyCommonEnums.ApplyStatus.REFUSED -> {
                        helper.statusView?.text = "已拒绝"
                        helper.statusView?.setTextColor(Color.parseColor("#FF5A5A"))
                    }
                    FamilyCommonEnums.ApplyStatus.PASSED -> {
                        helper.statusView?.text = "已同意"
                    }
                    FamilyCommonEnums.ApplyStatus.AUTO_PASSED -> {
                        helper.statusView?.text = "自动通过"
                    }
                    else -> {
                        helper.statusView?.text = "已处理"
                    }
                }
            }
        }
    }

    override fun convert(helper: ApplyViewHolder, item: FamilySvcAggregation.ApplyJoinFamilyInfo) {
        // Registers both buttons so that a tap reaches the activity's OnItemChildClickListener
        // along with this row's position.
        helper.addOnClickListener(R.id.ivRefuse, R.id.ivAgree)
        val auditState = item.getApplyJoinGroupInfo().getAuditStatus()
        // Visibility is set on every bind because recycled rows may still show the buttons or
        // label of an earlier item.
        updateAuditState(auditState, helper)
        // Any gender other than MALE, including a missing userInfo, takes the female badge style.
        if (item.userInfo?.gender == FamilyCommonEnums.GenderType.MALE) {
            helper.ageView?.setBackgroundResource(R.drawable.groupchat_shape_male)
            helper.ageView?.setCompoundDrawablesWithIntrinsicBounds(
                R.mipmap.groupchat_male,
                0, 0, 0
            )
        } else {
            helper.ageView?.setBackgroundResource(R.drawable.groupchat_shape_female)
            helper.ageView?.setCompoundDrawablesWithIntrinsicBounds(
                R.mipmap.groupchat_female,
                0, 0, 0
            )
        }
        helper.ageView.text = item.userInfo.getAge().toString()
        helper.nameView.text = item.userInfo.getNickname().toString()
        // Resets the label color on each bind so that a recycled row does not keep the REFUSED
        // color; REFUSED sets it again just below.
        helper.statusView?.setTextColor(mContext.getResources().getColor(R.color.groupchat_999999))

        // The empty else keeps the text that updateAuditState already wrote for the other
        // statuses.
        when (item.getApplyJoinGroupInfo().auditStatus) {
            FamilyCommonEnums.ApplyStatus.REFUSED -> {
                helper.statusView?.text = "已拒绝"
                helper.statusView?.setTextColor(mContext.getResources().getColor(R.color.groupchat_ff5a5a))
            }
            FamilyCommonEnums.ApplyStatus.PASSED -> {
                helper.statusView?.text = "已同意"
            }
            else -> {

            }
        }
        //加载头像
        val logUrl = item.userInfo?.getLogoUrl()
        AvatarLoader.load(logUrl, helper.headerView,45,55,55)
    }

    /**
     * Inflates against the parent for layout params but does not attach the view, because
     * RecyclerView attaches rows itself.
     */
    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): ApplyViewHolder {
        val view = LayoutInflater.from(parent.getContext()).inflate(mLayoutResId, parent, false)
        return ApplyViewHolder(view)
    }
}
