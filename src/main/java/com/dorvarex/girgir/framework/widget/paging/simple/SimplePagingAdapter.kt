package com.dorvarex.girgir.framework.widget.paging.simple

import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.paging.PagingData
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.dorvarex.girgir.framework.widget.paging.adapter.ItemHelper
import com.dorvarex.girgir.framework.widget.paging.adapter.PagingAdapter
import kotlinx.coroutines.CoroutineScope

/**
 * A paged list whose rows are drawn by the registered binders: each item goes to the first binder
 * that accepts it. Header and footer factories give the load-state rows for a position (null for
 * none).
 */
open class SimplePagingAdapter(
    private val scope: CoroutineScope? = null,
    private val owner: LifecycleOwner? = null,
    diff: DiffUtil.ItemCallback<Any> = DEFAULT_DIFF
) : PagingAdapter<Any>(diff) {

    private val binders = mutableListOf<ItemBinder<Any>>()

    var headerFactory: ((Int) -> RecyclerView.Adapter<*>?)? = null
        private set
    var footerFactory: ((Int) -> RecyclerView.Adapter<*>?)? = null
        private set

    /** The item kept at the end of the list in place of the previous one of its class (a user card). */
    private var pinned: Any? = null

    fun addHeader(factory: (Int) -> RecyclerView.Adapter<*>?) {
        headerFactory = factory
    }

    fun addFooter(factory: (Int) -> RecyclerView.Adapter<*>?) {
        footerFactory = factory
    }

    @Suppress("UNCHECKED_CAST")
    fun register(binder: ItemBinder<*>) {
        binders.add(binder as ItemBinder<Any>)
    }

    fun setData(scope: CoroutineScope, list: List<Any>) = submitData(scope, PagingData.from(list))

    @Suppress("UNCHECKED_CAST")
    fun setData(scope: CoroutineScope, data: PagingData<*>) = submitData(scope, data as PagingData<Any>)

    /**
     * Puts item at the end of the list once (later calls put it in place of the earlier one and
     * redraw it, an item already added there is redrawn).
     */
    fun setMsgWithUser(item: Any) {
        if (pinned == null && (itemCount == 0 || getData(itemCount - 1) != item)) {
            addItem(item)
        } else {
            val at = extraItems.indexOf(pinned)
            if (at >= 0) extraItems[at] = item
            updateItem(item)
        }
        pinned = item
    }

    /** Redraws the gift rows when whether a gift was received changes. */
    fun setGiftMsg(received: Any) {
        if (itemCount > 0) notifyItemRangeChanged(0, itemCount, received)
    }

    private fun binderFor(item: Any?): ItemBinder<Any>? = item?.let { i -> binders.firstOrNull { it.accept(i) } }

    /** The binder of each view type given out (a binder may give several). */
    private val typeBinders = HashMap<Int, ItemBinder<Any>>()

    override fun getItemViewType(position: Int): Int {
        val item = getData(position) ?: return EMPTY_TYPE
        val binder = binderFor(item) ?: return EMPTY_TYPE
        return binder.viewTypeOf(item).also { typeBinders[it] = binder }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHelper =
        ItemHelper(typeBinders[viewType]?.createView(parent, viewType) ?: View(parent.context))

    override fun onBindViewHolder(holder: ItemHelper, position: Int) {
        val item = getData(position) ?: return
        val binder = binderFor(item) ?: return
        holder.itemView.setOnClickListener { v -> onItemClick?.invoke(this, v, holder.bindingAdapterPosition) }
        binder.childClickIds.forEach { id ->
            holder.itemView.findViewById<View?>(id)?.setOnClickListener { v ->
                onItemChildClick?.invoke(this, v, holder.bindingAdapterPosition)
            }
        }
        binder.longClickIds.forEach { id ->
            holder.itemView.findViewById<View?>(id)?.setOnLongClickListener { v ->
                onItemLongClick?.invoke(this, v, holder.bindingAdapterPosition)
                true
            }
        }
        binder.bind(holder, item)
    }

    companion object {
        const val EMPTY_TYPE = -1

        val DEFAULT_DIFF = object : DiffUtil.ItemCallback<Any>() {
            override fun areItemsTheSame(oldItem: Any, newItem: Any) = oldItem == newItem

            @android.annotation.SuppressLint("DiffUtilEquals")
            override fun areContentsTheSame(oldItem: Any, newItem: Any) = oldItem == newItem
        }
    }
}
