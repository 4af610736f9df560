/*
 * Binds each guard level entry to a card. The card shows the level and name, up to two highlighted
 * privileges, and either the remaining time when unlocked or a price or baggage-gift prompt when
 * locked. The optional views are hidden first and then re-shown case by case, so a reused holder
 * does not keep the previous item's state. Taps on the level text and the go-to-guard frame are
 * registered as child clicks for the adapter's listener. Item margins depend on the bound
 * position.
 */
package com.dorvarex.girgir.im.ui.guard.record.adapter

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.girgir.proto.relation.nano.Guard
import com.dorvarex.girgir.framework.glide.GlideUtilsKt
import com.dorvarex.girgir.framework.util.DisplayUtils
import com.dorvarex.girgir.framework.util.ResourceUtils
import com.dorvarex.girgir.framework.util.ViewUtils
import com.dorvarex.girgir.im.R
import gift.GiftUtils

/**
 * The layout resource is handed to BaseQuickAdapter, which inflates it for each holder.
 */
class GuardPrivilegeAdapter : BaseQuickAdapter<Guard.GuardLevelInfo, BaseViewHolder>(R.layout.layout_guard_level_privilege_item) {

    /**
     * A null item leaves the holder untouched, including its views and margins.
     */
    override fun convert(helper: BaseViewHolder, item: Guard.GuardLevelInfo?) {
        item?.let {
            val itemView = helper.itemView
            val tvPrivilegeLevel = helper.getView<TextView>(R.id.tv_privilege_level)
            val ivOpenPrompt = helper.getView<ImageView>(R.id.iv_open_prompt)
            val llPrivilegeOne = helper.getView<LinearLayout>(R.id.ll_privilege_one)
            val ivPrivilegeOne = helper.getView<ImageView>(R.id.iv_privilege_one)
            val tvPrivilegeOne = helper.getView<TextView>(R.id.tv_privilege_one)
            val llPrivilegeTwo = helper.getView<LinearLayout>(R.id.ll_privilege_two)
            val ivPrivilegeTwo = helper.getView<ImageView>(R.id.iv_privilege_two)
            val tvPrivilegeTwo = helper.getView<TextView>(R.id.tv_privilege_two)
            val tvRemainingTime = helper.getView<TextView>(R.id.tv_remaining_time)
            val flGotoGuard = helper.getView<FrameLayout>(R.id.fl_goto_guard)
            val tvGuardPrice = helper.getView<TextView>(R.id.tv_guard_price)

            tvPrivilegeLevel.text = String.format(ResourceUtils.getString(R.string.im_guard_privilege_level), it.level, it.name)
            ViewUtils.hide(tvRemainingTime)
            ViewUtils.hide(ivOpenPrompt)
            ViewUtils.hide(flGotoGuard)
            // Unlocked levels show the open prompt and the remaining time built from statusDes.
            // Locked levels show the go-to-guard frame instead. GiftUtils.isDiamondConsume()
            // decides whether that frame shows the gift price in diamonds or the
            // use-baggage-gift-first text.
            if (it.unlock) {
                ViewUtils.show(tvRemainingTime)
                ViewUtils.show(ivOpenPrompt)
                tvRemainingTime.text = String.format(ResourceUtils.getString(R.string.im_guard_privilege_remainder_time), it.statusDes)
            } else {
                ViewUtils.show(flGotoGuard)
                if (GiftUtils.isDiamondConsume()) {
                    tvGuardPrice.text = String.format(ResourceUtils.getString(R.string.im_guard_privilege_consume_diamonds), it.giftInfo?.price)
                } else {
                    tvGuardPrice.text = ResourceUtils.getString(R.string.im_guard_use_baggage_gift_first)
                }
            }

            // Only privileges with showOutside are used. The first one fills slot one and the
            // second one slot two.
            ViewUtils.hide(llPrivilegeOne)
            ViewUtils.hide(llPrivilegeTwo)
            // A null list leaves both rows hidden. Once count reaches 2, further showOutside
            // privileges match neither branch, so at most two are shown.
            it.levelPrivilege?.run {
                var count = 0
                for (privilegeInfo in this) {
                    if (privilegeInfo.showOutside) {
                        if (count == 0) {
                            ViewUtils.show(llPrivilegeOne)
                            GlideUtilsKt.loadImage(ivPrivilegeOne, privilegeInfo.image)
                            tvPrivilegeOne.text = privilegeInfo.name
                            count++
                        } else if (count == 1) {
                            ViewUtils.show(llPrivilegeTwo)
                            GlideUtilsKt.loadImage(ivPrivilegeTwo, privilegeInfo.image)
                            tvPrivilegeTwo.text = privilegeInfo.name
                            count++
                        }
                    }
                }
            }
            helper.addOnClickListener(R.id.tv_privilege_level)
            helper.addOnClickListener(R.id.fl_goto_guard)
            // First card gets 54 dp start and 0 end; the last gets 16 dp start and 54 dp end; the
            // rest get 16 dp start and 0 end. A single item takes the first branch, so it gets no
            // 54 dp end margin.
            val currentIndex = helper.bindingAdapterPosition
            val layoutParam  = itemView.layoutParams
            // Margins are set only when the params are RecyclerView.LayoutParams. Otherwise margin
            // is null, the calls are skipped and the params are reassigned unchanged.
            val margin = if (layoutParam is RecyclerView.LayoutParams) layoutParam else null
            if (currentIndex == 0) {
                margin?.marginStart = DisplayUtils.dp2px(54)
                margin?.marginEnd = 0
            } else if (currentIndex == (data.size - 1)) {
                margin?.marginStart = DisplayUtils.dp2px(16)
                margin?.marginEnd = DisplayUtils.dp2px(54)
            } else {
                margin?.marginStart = DisplayUtils.dp2px(16)
                margin?.marginEnd = 0
            }
            // Setting the params again makes the view request a new layout, so the changed margins
            // are applied.
            itemView.layoutParams = layoutParam
        }
    }
}
