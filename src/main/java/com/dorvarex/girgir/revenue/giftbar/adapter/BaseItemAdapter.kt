/*
 * Keeps its own copy of one page's items and binds each one to a view holder, telling the holder
 * whether this is a full bind or a partial payload update. Every bind also puts a click listener
 * on the item view. That listener looks the item up by position and reports it, with the adapter's
 * current page, to the optional listener.
 */
package com.dorvarex.girgir.revenue.giftbar.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import tv.athena.util.FP

/**
 * Base adapter for the items shown on one page, reporting clicks with their page and position.
 */
abstract class BaseItemAdapter<T>(
    datas: List<T>,
    var currentPage: Int
) : RecyclerView.Adapter<BaseItemAdapter.BaseItemViewHolder<T>>() {

    var itemClickListener: OnItemClickListener<T>? = null

    val items = mutableListOf<T>()

    init {
        items.clear()
        items.addAll(datas)
    }

    override fun onBindViewHolder(
        holder: BaseItemViewHolder<T>,
        position: Int,
        payloadList: MutableList<Any>
    ) {
        // An empty payload list means a full bind, so true is passed; a non-empty list means a
        // partial update.
        holder.bind(FP.isEmpty(payloadList), items[position], position)
        bindItemClick(holder, position)
    }

    override fun onBindViewHolder(holder: BaseItemViewHolder<T>, position: Int) {
        holder.bind(true, items[position], position)
        bindItemClick(holder, position)
    }

    abstract fun updateRange(start: Int, end: Int)

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The listener captures the position it was bound with and reads the item at that index when
     * clicked; each rebind replaces the previous listener.
     */
    fun bindItemClick(holder: BaseItemViewHolder<T>, position: Int) = holder.itemView.setOnClickListener {
        dispatchItemClick(this, position, it)
    }

    abstract class BaseItemViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {

        abstract fun bind(payLoadsEmpty: Boolean, info: T?, position: Int)
    }

    protected companion object {

        fun <T> dispatchItemClick(adapter: BaseItemAdapter<T>, position: Int, view: View) {
            adapter.itemClickListener?.onItemClick(view, adapter.items[position], adapter.currentPage, position)
        }
    }

    interface OnItemClickListener<T> {

        /**
         * Called when a view has been clicked.
         * <p>
         *
         * @param positionInCurrentPage position in current page
         */
        fun onItemClick(view: View, info: T?, currentPage: Int, positionInCurrentPage: Int)
    }


}
