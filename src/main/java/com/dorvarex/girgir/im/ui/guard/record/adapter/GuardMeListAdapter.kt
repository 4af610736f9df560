/*
 * Binds guard ranking rows in either a new or an old layout, and both layouts live inside the same
 * item view. The newStyle flag picks the layout, and each bind shows one container and hides the
 * other, because a recycled holder may still show the other style. The rank label is derived from
 * bindingAdapterPosition rather than from the item. Clicks on the whole new-style row or on the
 * old-style chat button pass the bound item to clickListener; a null item sends nothing.
 */
package com.dorvarex.girgir.im.ui.guard.record.adapter

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.girgir.proto.relation.nano.Guard
import com.dorvarex.girgir.framework.glide.loadHeadImage
import com.dorvarex.girgir.framework.util.BooleanUtils
import com.dorvarex.girgir.framework.widget.ClickUtils
import com.dorvarex.girgir.framework.widget.image.CircleImageView
import com.dorvarex.girgir.im.R

class GuardMeListAdapter : BaseQuickAdapter<Guard.GuardRankListItem, BaseViewHolder>(R.layout.im_guard_me_record) {

    /**
     * Read on every bind, so rows already on screen keep their layout until they are bound again.
     */
    var newStyle =false


    /**
     * When this is null, clicks do nothing.
     */
    var clickListener : ((Guard.GuardRankListItem) -> Unit)? = null

    override fun convert(helper: BaseViewHolder, item: Guard.GuardRankListItem?) {
        if(newStyle){
            setNewGuardMeData(helper, item)
        }else{
            setOldGuardMeData(helper, item)
        }

    }

    private fun setNewGuardMeData(helper: BaseViewHolder, item: Guard.GuardRankListItem?){
        val llNewGuardMe = helper.getView<View>(R.id.ll_new_guard_me)
        val viewOldGuardMe = helper.getView<View>(R.id.view_old_guard_me)
        // Both containers are set every time, so a holder reused from the other style does not
        // show both layouts.
        BooleanUtils.show(llNewGuardMe)
        BooleanUtils.hide(viewOldGuardMe)


        val ivGuardMeIndex = helper.getView<ImageView>(R.id.iv_guard_me_index)
        val tvGuardMeIndex = helper.getView<TextView>(R.id.tv_guard_me_index)
        val civGuardMeAvatar = helper.getView<ImageView>(R.id.civ_guard_me_avatar)
        val tvGuardMeNickname = helper.getView<TextView>(R.id.tv_guard_me_nickname)
        val tvGuardMeGuardValue = helper.getView<TextView>(R.id.tv_guard_me_guardValue)

        // The first three places show a medal image, the rest a plain number
        when (val position = helper.bindingAdapterPosition) {
            1 -> {
                BooleanUtils.show(ivGuardMeIndex)
                BooleanUtils.hide(tvGuardMeIndex)
                ivGuardMeIndex.setImageResource(R.drawable.guard_me_index_1)
            }
            2 -> {
                BooleanUtils.show(ivGuardMeIndex)
                BooleanUtils.hide(tvGuardMeIndex)
                ivGuardMeIndex.setImageResource(R.drawable.guard_me_index_2)
            }
            3 -> {
                BooleanUtils.show(ivGuardMeIndex)
                BooleanUtils.hide(tvGuardMeIndex)
                ivGuardMeIndex.setImageResource(R.drawable.guard_me_index_3)
            }
            else -> {
                BooleanUtils.hide(ivGuardMeIndex)
                BooleanUtils.show(tvGuardMeIndex)
                tvGuardMeIndex.text = position.toString()
            }
        }
        civGuardMeAvatar.loadHeadImage(item?.avatar)
        tvGuardMeNickname.text = item?.nickname
        tvGuardMeGuardValue.text = "${item?.guardValue}"

        // Each bind replaces the previous listener, so a recycled row reports its current item.
        ClickUtils.onClick(llNewGuardMe){
            item?.let {
                clickListener?.invoke(it)
            }
        }

    }

    private fun setOldGuardMeData(helper: BaseViewHolder, item: Guard.GuardRankListItem?) {
        val llNewGuardMe = helper.getView<View>(R.id.ll_new_guard_me)
        val viewOldGuardMe = helper.getView<View>(R.id.view_old_guard_me)
        BooleanUtils.hide(llNewGuardMe)
        BooleanUtils.show(viewOldGuardMe)

        // These child views are found inside the old container on every bind instead of through
        // the holder.
        val tvIndex = viewOldGuardMe.findViewById<TextView>(R.id.tv_index)
        val civAvatar = viewOldGuardMe.findViewById<CircleImageView>(R.id.civ_avatar)
        val tvName = viewOldGuardMe.findViewById<TextView>(R.id.tv_name)
        val tvSendText = viewOldGuardMe.findViewById<TextView>(R.id.tv_send_text)
        val tvSendNum = viewOldGuardMe.findViewById<TextView>(R.id.tv_send_num)
        val tvGuardDay = viewOldGuardMe.findViewById<TextView>(R.id.tv_guard_day)
        val tvChat = viewOldGuardMe.findViewById<TextView>(R.id.tv_chat)
        // The old layout's number is offset by two; for example, position 1 shows "3".
        tvIndex.text = (helper.bindingAdapterPosition + 2).toString()
        civAvatar.loadHeadImage(item?.avatar)
        tvName.text = item?.nickname
        tvSendText.text = "累计给我送礼"
        tvSendNum.text = "${item?.giftNum}个"
        // The colour and background are set again on each bind, so a recycled view cannot keep
        // another style.
        tvSendNum.setTextColor(Color.parseColor("#FF6959"))
        tvGuardDay.text = "守护剩余${item?.leftDay}天"
        tvChat.setTextColor(Color.parseColor("#FF6959"))
        tvChat.setBackgroundResource(R.drawable.im_bg_guard_record_me_guard)
        // Only the chat button reacts here, not the whole row as in the new style.
        ClickUtils.onClick(tvChat){
            item?.let {
                clickListener?.invoke(it)
            }
        }
    }
}
