/*
 * Shows tags in a three-column grid and hands each tap to the listener together with the tapped
 * holder. The adapter never changes isSelect itself. The listener reads the tag through
 * getTagInfo, flips the flag if allowed and refreshes, and getSelectData then returns the flagged
 * tags.
 */
package com.dorvarex.girgir.profile.edit

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvarex.girgir.commonresource.widget.TagInfo
import com.dorvarex.girgir.personal.R

/**
 * One page of selectable tags (interests or personalities). A tap goes to the listener, which
 * decides whether the tag toggles (the editors refuse past their limits).
 */
class TagsSelectView(context: Context) : RecyclerView(context) {

    interface OnSelectMaxLimitListner {
        fun onSelect(viewHolder: TagsSelectAdapter.ViewHolder)
    }

    private val tagsAdapter = TagsSelectAdapter()

    init {
        layoutManager = GridLayoutManager(context, 3)
        adapter = tagsAdapter
    }

    fun setOnSelectListner(listener: OnSelectMaxLimitListner) {
        tagsAdapter.listener = listener
    }

    /**
     * Replaces the list and rebinds every row; flag changes made later to this same list show
     * after the next refresh.
     */
    fun updateData(data: List<TagInfo>) {
        tagsAdapter.data = data
        tagsAdapter.notifyDataSetChanged()
    }

    /**
     * Never null despite its type: when no tag is selected, the result is an empty list.
     */
    fun getSelectData(): List<TagInfo>? = tagsAdapter.data.filter { it.isSelect }

    class TagsSelectAdapter : RecyclerView.Adapter<TagsSelectAdapter.ViewHolder>() {
        var data: List<TagInfo> = emptyList()
        var listener: OnSelectMaxLimitListner? = null

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * Returns null when the holder has no position, where adapterPosition is -1.
             */
            fun getTagInfo(): TagInfo? = data.getOrNull(adapterPosition)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.profile_item_tag_select, parent, false))

        override fun getItemCount(): Int = data.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val info = data[position]
            holder.itemView.findViewById<TextView>(R.id.tv_tag).text = info.name
            holder.itemView.findViewById<ImageView>(R.id.iv_select)
                .setImageResource(if (info.isSelect) R.drawable.ic_check_outline_pink2 else R.drawable.ic_check_gray)
            // The position is read only when the tap happens, so a rebound or moved holder reports
            // its current tag.
            holder.itemView.setOnClickListener { listener?.onSelect(holder) }
        }
    }
}
