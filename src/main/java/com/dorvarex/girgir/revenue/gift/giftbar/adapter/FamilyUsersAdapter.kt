/*
 * Binds each family member to an avatar row and lets the selection highlight be repainted without
 * a full rebind. A full bind loads the avatar, colours its border from the item's selected flag
 * and picks a role badge. refreshSelection locates a row by uid and posts the "selectedPayload"
 * payload. convertPayloads turns that payload into a border-only repaint. The selected flag on the
 * list's elements is the only state the two paths share.
 */
package com.dorvarex.girgir.revenue.gift.giftbar.adapter

import android.widget.ImageView
import log.LogUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorvarex.girgir.framework.glide.GlideUtilsKt
import com.dorvarex.girgir.framework.util.ResourceUtils
import com.dorvarex.girgir.framework.util.hide
import com.dorvarex.girgir.framework.util.show
import com.dorvarex.girgir.framework.widget.image.CircleImageView
import com.dorvarex.girgir.revenue.R
import com.norvino.zenlara.bean.FamilyMemberBean
import config.DefaultConfig

class FamilyUsersAdapter :
    BaseQuickAdapter<FamilyUsersAdapter.FamilyTargetUser, BaseViewHolder>(R.layout.layout_item_gift_family_users) {

    companion object {}

    /**
     * Full bind; a null item leaves the recycled row exactly as it was last bound.
     */
    override fun convert(helper: BaseViewHolder, item: FamilyTargetUser?) {
        item?.apply {
            GlideUtilsKt.loadHeadImage(helper.getView<ImageView>(R.id.av_avatar), user.avatarUrl)
            // The selected flag gives a tinted border, and unselected gives a transparent one, so
            // every row keeps the same border width.
            helper.getView<CircleImageView>(R.id.av_avatar)?.setBorderColor(
                ResourceUtils.getColor(if (selected) R.color.bg_40_ff6959 else R.color.transparent))
            // Only the owner, sub-owner and elder roles get a badge; every other roleId hides the
            // icon, so a recycled row never keeps the previous member's badge.
            when (user.roleId) {
                DefaultConfig.ROLE_OWNER -> {
                    helper.getView<ImageView>(R.id.img_icon)?.show()
                    helper.getView<ImageView>(R.id.img_icon)?.setImageResource(R.drawable.ic_family_owner)
                }
                DefaultConfig.ROLE_SUB_OWNER -> {
                    helper.getView<ImageView>(R.id.img_icon)?.show()
                    helper.getView<ImageView>(R.id.img_icon)?.setImageResource(R.drawable.ic_family_subowner)
                }
                DefaultConfig.ROLE_ELDERS -> {
                    helper.getView<ImageView>(R.id.img_icon)?.show()
                    helper.getView<ImageView>(R.id.img_icon)?.setImageResource(R.drawable.ic_family_elders)
                }
                else -> {
                    helper.getView<ImageView>(R.id.img_icon)?.hide()
                }
            }
        }
    }

    /**
     * Matches rows by uid, not by object identity. The caller must set selected on the list's
     * own element first, because the payload repaint reads that element's flag, not the
     * argument's.
     */
    fun refreshSelection(user: FamilyTargetUser) {
        // Compares uids, so a copy of the member still finds its row; with no match indexOfFirst
        // gives -1 and nothing is notified.
        val pos = data.indexOfFirst {
            it.user.uid == user.user.uid
        }
        if (pos != -1) {
            notifyItemChanged(pos, "selectedPayload")
        }
    }

    /**
     * Only the first payload is inspected: when it is "selectedPayload" just the avatar border is
     * recoloured from item.selected, and any other payload changes nothing here.
     */
    override fun convertPayloads(helper: BaseViewHolder, item: FamilyTargetUser?, payloads: MutableList<Any>) {
        if (item != null && payloads.isNotEmpty()){
            if (payloads[0] == "selectedPayload"){
                LogUtil.i("FamilyUsersAdapter", "selectedPayload")
                helper.itemView.findViewById<CircleImageView>(R.id.av_avatar)?.setBorderColor(
                    ResourceUtils.getColor(if (item.selected) R.color.bg_40_ff6959 else R.color.transparent))
            }
        }
    }

    /**
     * @param selected 是否选中
     */
    data class FamilyTargetUser(val user: FamilyMemberBean, var selected: Boolean)
}
