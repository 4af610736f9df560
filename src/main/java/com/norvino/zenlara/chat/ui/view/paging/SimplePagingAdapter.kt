/*
 * A paging adapter for DifferData items that maps each item's type to a registered ItemTypeHolder
 * and its layout. It adds an optional header row, shown only while headerLayout has children.
 * Registration fills holdersByType and layoutIds, and positions are shifted by the header count
 * before they index the paged data. convert hands the matching holder's class and payloads to
 * ItemHelper, and diffing delegates to the items' own DifferData checks. setPager collects a
 * SimplePager's flow and submits each emission.
 */
package com.norvino.zenlara.chat.ui.view.paging

import android.util.SparseIntArray
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.annotation.LayoutRes
import androidx.paging.PagingData
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

open class SimplePagingAdapter(holders: Array<ItemTypeHolder<*>>) :
    PagingAdapter<DifferData>(
        PagingAdapter.createDiffCallback(
            { oldItem: DifferData, newItem: DifferData ->
                oldItem.areItemsTheSame(newItem)
            },
            { oldItem: DifferData, newItem: DifferData ->
                oldItem.areContentsTheSame(newItem)
            },
            { oldItem: DifferData, newItem: DifferData ->
                oldItem.getChangePayload(newItem)
            }
        )
    ) {
    // Keyed by getItemType, so a later holder with the same type replaces the earlier one.
    private val holdersByType = mutableMapOf<Int, ItemTypeHolder<DifferData>>()
    private var layoutIds: SparseIntArray? = null

    var headerLayout: LinearLayout? = null

    init {
        registerHolders(holders)
    }

    fun addItemType(itemType: Int, @LayoutRes layoutResId: Int) {
        if (layoutIds == null) {
            layoutIds = SparseIntArray()
        }
        layoutIds?.put(itemType, layoutResId)
    }

    override fun getItemViewType(position: Int): Int {
        val headerLayoutCount = getHeaderLayoutCount()
        if (position < headerLayoutCount) {
            return HEADER_VIEW
        }
        // A null item or an unregistered type falls back to view type 0.
        return getHolder(getData(position - headerLayoutCount))?.getItemType() ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Header rows have nothing to bind, and item positions are shifted down by the header
        // count; with a header, position 3 binds data index 2.
        if (getItemViewType(position) == HEADER_VIEW) {
            return
        }
        (holder as? PagingAdapter.ViewHolder)?.onBind(position - getHeaderLayoutCount())
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == HEADER_VIEW) {
            return HeaderViewHolder(headerLayout)
        }
        return PagingAdapter.ViewHolder(parent, getLayoutId(viewType))
    }

    override fun convert(itemHelper: ItemHelper, data: DifferData?, payloads: MutableList<Any>?) {
        val holder = getHolder(data) ?: return
        itemHelper.bindHolder(holder.javaClass, payloads)
    }

    fun registerHolders(holders: Array<ItemTypeHolder<*>>) {
        holders.forEach { holder ->
            addItemType(holder.getItemType(), holder.getLayoutRes())
            @Suppress("UNCHECKED_CAST")
            holdersByType[holder.getItemType()] = holder as ItemTypeHolder<DifferData>
        }
    }

    fun getHeaderLayoutCount(): Int {
        // A header only counts while it exists and has at least one child, so an empty layout
        // takes no row.
        return if (headerLayout == null || headerLayout?.childCount == 0) {
            0
        } else {
            1
        }
    }

    override fun getItemCount(): Int {
        return super.getItemCount() + getHeaderLayoutCount()
    }

    @LayoutRes
    fun getLayoutId(viewType: Int): Int {
        return layoutIds?.get(viewType, 0) ?: 0
    }

    fun getHolder(data: DifferData?): ItemTypeHolder<DifferData>? {
        return data?.getItemType()?.let {
            holdersByType[it]
        }
    }

    fun <T : DifferData> submitPagingData(
        scope: CoroutineScope,
        pagingData: PagingData<T>
    ) {
        @Suppress("UNCHECKED_CAST")
        super.submitData(scope, pagingData as PagingData<DifferData>)
    }

    // Collects the pager's data in the pager's scope and submits every new page set
    fun setPager(pager: SimplePager<*, DifferData>) {
        pager.scope.launch {
            // With collectLatest, a newer PagingData cancels any work still running for the
            // previous one.
            pager.getData().collectLatest {
                submitPagingData(this, it)
            }
        }
    }

    class HeaderViewHolder(view: View?) : RecyclerView.ViewHolder(view!!)

    companion object {
        /**
         * Must not equal any registered item type, or those items would be treated as the header.
         */
        internal const val HEADER_VIEW = 0x00000111
    }
}
