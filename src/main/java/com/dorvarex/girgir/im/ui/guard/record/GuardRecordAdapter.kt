/*
 * Binds a list of guard rank entries into fixed-height rows, showing each entry's avatar,
 * nickname, gift count and remaining guard days. The type passed in chooses between two label
 * texts, text colours and button backgrounds, with MEGUARD on one side and every other value on
 * the other. Callers fill the list through setItems, which redraws every row, and receive taps on
 * a row's chat button through onItemClickListener.
 */
package com.dorvarex.girgir.im.ui.guard.record

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.girgir.proto.relation.nano.Guard
import com.dorvarex.girgir.framework.glide.GlideHelper
import com.dorvarex.girgir.framework.util.ScreenUtils
import com.dorvarex.girgir.framework.widget.ClickUtils
import com.dorvarex.girgir.framework.widget.image.CircleImageView
import com.dorvarex.girgir.im.IIMChatService
import com.dorvarex.girgir.im.R

class GuardRecordAdapter constructor(val type:IIMChatService.GuardRank): androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>()
{
    /**
     * Null by default, in which case chat-button taps do nothing; when set, it receives the item
     * that was bound to the tapped row.
     */
    var onItemClickListener: ((item: Guard.GuardRankListItem) -> Unit)? = null
    /**
     * Backing data for getItemCount and onBindViewHolder; replace its contents through setItems so
     * the adapter is notified of the change.
     */
    val items = arrayListOf<Guard.GuardRankListItem>()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        // Inflating without a parent drops the layout's root size attributes, so the full width
        // and an 86dp height are set explicitly here.
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.im_item_guard_record, null, false).apply {
                layoutParams =
                    androidx.recyclerview.widget.RecyclerView.LayoutParams(
                        androidx.recyclerview.widget.RecyclerView.LayoutParams.MATCH_PARENT,
                        ScreenUtils.dip2px(86)
                    )
            }
        return GuardRecordItemViewHolder(itemView)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(list: ArrayList<Guard.GuardRankListItem>) {
        // The adapter keeps its own list, so later adds or removals on the caller's list are not
        // shown until setItems is called again.
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder only ever creates this holder type, so the check passes for every row
        // of this adapter.
        if(holder is GuardRecordItemViewHolder) {
            // The shown rank is the position plus 2: position 0 displays 2 and position 3 displays
            // 5.
            val item = items[position]
            // Ranking starts at 2 in this list
            holder.itemTv.text = "${position+2}"
            GlideHelper.with(holder.itemView.context).load(item.avatar).into(holder.avatarCiv)
            holder.nameTv.text = item.nickname
            holder.sendTextTv.text = if(type == IIMChatService.GuardRank.MEGUARD) "累计给ta送礼" else "累计给我送礼"
            // The gift count is shown as-is with a count suffix appended, so 12 is displayed as
            // 12个.
            holder.sendNumTv.text = "${item.giftNum}个"
            if(type == IIMChatService.GuardRank.MEGUARD) {
                holder.sendNumTv.setTextColor(Color.parseColor("#8966FF"))
            }else holder.sendNumTv.setTextColor(Color.parseColor("#FF6959"))
            holder.guardDayTv.text = "守护剩余${item.leftDay}天"
            if(type == IIMChatService.GuardRank.MEGUARD) {
                holder.chatTv.setTextColor(Color.parseColor("#8966FF"))
                holder.chatTv.setBackgroundResource(R.drawable.im_bg_guard_record_guard_me)
            }else{
                holder.chatTv.setTextColor(Color.parseColor("#FF6959"))
                holder.chatTv.setBackgroundResource(R.drawable.im_bg_guard_record_me_guard)
            }
            // The click handler is set again on each bind so a recycled holder reports the item at
            // its current position rather than an earlier one.
            ClickUtils.click(holder.chatTv) {
                onItemClickListener?.invoke(item)
            }
        }
    }

    /**
     * Each child view is looked up by id on first access and then cached for the lifetime of the
     * holder.
     */
    class GuardRecordItemViewHolder constructor(v: View):androidx.recyclerview.widget.RecyclerView.ViewHolder(v) {
        val itemTv: TextView by lazy {
            itemView.findViewById<TextView>(R.id.tv_index)
        }
        val avatarCiv: CircleImageView by lazy {
            itemView.findViewById<CircleImageView>(R.id.civ_avatar)
        }
        val nameTv:TextView by lazy {
            itemView.findViewById<TextView>(R.id.tv_name)
        }
        val sendTextTv: TextView by lazy {
            itemView.findViewById<TextView>(R.id.tv_send_text)
        }
        val sendNumTv:TextView by lazy {
            itemView.findViewById<TextView>(R.id.tv_send_num)
        }
        val guardDayTv:TextView by lazy {
            itemView.findViewById<TextView>(R.id.tv_guard_day)
        }
        val chatTv:TextView by lazy {
            itemView.findViewById<TextView>(R.id.tv_chat)
        }
    }
}
