/*
 * Binds guard level entries into horizontally paged cards. Each card gets its width from a shared
 * GalleryAdapterHelper when it is created, and its padding and edge margins when it is bound, so
 * the first and last cards can sit centred. Binding first hides every optional view. It then shows
 * either the remaining-time row for an unlocked level or the purchase button with a price line for
 * a locked one, followed by up to two privilege badges. Clicks go back to the hosting code through
 * the two callback properties.
 */
package com.dorvarex.girgir.im.ui.guard.record.snaphelper

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.girgir.proto.relation.nano.Guard
import switches.FeatureSwitch
import com.dorvarex.girgir.framework.glide.GlideUtilsKt
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.framework.util.gone
import com.dorvarex.girgir.framework.util.visible
import com.dorvarex.girgir.framework.widget.onClick
import com.dorvarex.girgir.im.R

class CardPrivilegeAdapter : RecyclerView.Adapter<CardPrivilegeAdapter.ItemViewHolder>() {

    /**
     * One helper serves all cards. GalleryScaleHelper repeats the same width formula to turn
     * scroll distance into a position, so changing the dimensions in one place but not the other
     * shifts the selected card.
     */
    private val adapterHelper = GalleryAdapterHelper()

    /**
     * Read on every bind and count. Assigning a new list here does not notify the adapter by
     * itself, so the caller has to trigger a refresh.
     */
    var items: List<Guard.GuardLevelInfo> = mutableListOf()

    /**
     * Both callbacks are read when a click happens, not when the card is bound, so they can be set
     * or replaced after the list is shown. A null callback makes the click do nothing.
     */
    var onLevelClick: ((Guard.GuardLevelInfo) -> Unit)? = null
    var onGotoGuardClick: ((Guard.GuardLevelInfo) -> Unit)? = null

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.layout_guard_level_privilege_item, parent, false
        )

        // Sizes the card before it is attached. Parent width is zero before the first layout, and
        // in that case the helper falls back to a fixed width.
        adapterHelper.adjustItemWidth(parent, view)

        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        // Runs on every bind rather than at creation because a recycled holder can move between
        // the first, middle and last positions, and each of these needs different margins.
        adapterHelper.applyItemSpacing(holder.itemView, position, itemCount)

        val info = items[position]
        holder.tvPrivilegeLevel.text = String.format(
            AppContextHolder.getString(R.string.im_guard_privilege_level), info.level, info.name
        )
        // Recycled holders keep the visibility of their previous item, so every optional view is
        // hidden first and only the views for this item's state are shown again.
        holder.tvRemainingTime.gone()
        holder.ivOpenPrompt.gone()
        holder.flGotoGuard.gone()
        if (info.unlock) {
            holder.tvRemainingTime.visible()
            holder.ivOpenPrompt.visible()
            holder.tvRemainingTime.text = String.format(
                AppContextHolder.getString(R.string.im_guard_privilege_remainder_time), info.statusDes
            )
        } else {
            holder.flGotoGuard.visible()
            // The price line depends on a global switch. With it on, the gift price is formatted
            // into the diamonds text; otherwise a fixed hint is shown.
            if (FeatureSwitch.isGuardDiamondsEnabled()) {
                holder.tvGuardPrice.text = String.format(
                    AppContextHolder.getString(R.string.im_guard_privilege_consume_diamonds),
                    info.giftInfo?.price
                )
            } else {
                holder.tvGuardPrice.text = AppContextHolder.getString(R.string.im_guard_use_baggage_gift_first)
            }
        }
        // index counts only privileges flagged showOutside, filling slot one and then slot two.
        // Unflagged entries are skipped without using a slot, and a third flagged entry matches no
        // branch of the when, so at most two show. Example: flags false, true, true, true fill the
        // slots with the second and third entries only. A null list leaves both slots hidden.
        var index = 0
        holder.llPrivilegeOne.gone()
        holder.llPrivilegeTwo.gone()
        info.levelPrivilege?.forEach {
            if (it.showOutside) {
                when (index) {
                    0 -> {
                        holder.llPrivilegeOne.visible()
                        GlideUtilsKt.loadImage(holder.ivPrivilegeOne, it.image)
                        holder.tvPrivilegeOne.text = it.name
                        index ++
                    }
                    1 -> {
                        holder.llPrivilegeTwo.visible()
                        GlideUtilsKt.loadImage(holder.ivPrivilegeTwo, it.image)
                        holder.tvPrivilegeTwo.text = it.name
                        index ++
                    }
                }
            }
        }

        // Listeners are reassigned on each bind so they capture this position's info, not the item
        // a recycled holder showed before.
        holder.tvPrivilegeLevel.onClick {
            onLevelClick?.invoke(info)
        }
        holder.flGotoGuard.onClick {
            onGotoGuardClick?.invoke(info)
        }
    }

    inner class ItemViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        /**
         * Views are looked up lazily on first access and then cached per holder, so each
         * findViewById runs at most once per inflated card.
         */
        val tvPrivilegeLevel: TextView by lazy { itemView.findViewById<TextView>(R.id.tvPrivilegeLevel) }
        val ivOpenPrompt: ImageView by lazy { itemView.findViewById<ImageView>(R.id.ivOpenPrompt) }

        val llPrivilegeOne: LinearLayout by lazy { itemView.findViewById<LinearLayout>(R.id.llPrivilegeOne) }
        val ivPrivilegeOne: ImageView by lazy { itemView.findViewById<ImageView>(R.id.ivPrivilegeOne) }
        val tvPrivilegeOne: TextView by lazy { itemView.findViewById<TextView>(R.id.tvPrivilegeOne) }

        val llPrivilegeTwo: LinearLayout by lazy { itemView.findViewById<LinearLayout>(R.id.llPrivilegeTwo) }
        val ivPrivilegeTwo: ImageView by lazy { itemView.findViewById<ImageView>(R.id.ivPrivilegeTwo) }
        val tvPrivilegeTwo: TextView by lazy { itemView.findViewById<TextView>(R.id.tvPrivilegeTwo) }

        val tvRemainingTime: TextView by lazy { itemView.findViewById<TextView>(R.id.tvRemainingTime) }

        val flGotoGuard: FrameLayout by lazy { itemView.findViewById<FrameLayout>(R.id.flGotoGuard) }
        val tvGuardPrice: TextView by lazy { itemView.findViewById<TextView>(R.id.tvGuardPrice) }
    }
}
