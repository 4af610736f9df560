package com.dorvarex.girgir.framework.widget.paging.adapter

import android.view.View
import androidx.paging.AsyncPagingDataDiffer
import androidx.paging.CombinedLoadStates
import androidx.paging.ItemSnapshotList
import androidx.paging.PagingData
import androidx.recyclerview.widget.AdapterListUpdateCallback
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * A paged list adapter: the pages come from a PagingData, and items added with [addItem] follow
 * them at the end. Taps on a row, on its child views and long presses are reported with the
 * adapter and the position.
 */
abstract class PagingAdapter<T : Any>(diff: DiffUtil.ItemCallback<T>) : RecyclerView.Adapter<ItemHelper>() {

    private val differ = AsyncPagingDataDiffer(diff, AdapterListUpdateCallback(this), Dispatchers.Main, Dispatchers.Default)

    protected val extraItems = mutableListOf<T>()

    protected var onItemClick: ((PagingAdapter<*>, View, Int) -> Unit)? = null
    protected var onItemChildClick: ((PagingAdapter<*>, View, Int) -> Unit)? = null
    protected var onItemLongClick: ((PagingAdapter<*>, View, Int) -> Unit)? = null

    fun setOnItemClickListener(listener: (PagingAdapter<*>, View, Int) -> Unit) {
        onItemClick = listener
    }

    fun setOnItemChildClickListener(listener: (PagingAdapter<*>, View, Int) -> Unit) {
        onItemChildClick = listener
    }

    fun setOnItemLongClickListener(listener: (PagingAdapter<*>, View, Int) -> Unit) {
        onItemLongClick = listener
    }

    fun submitData(scope: CoroutineScope, data: PagingData<T>) {
        scope.launch { differ.submitData(data) }
    }

    fun addLoadStateListener(listener: (CombinedLoadStates) -> Unit) = differ.addLoadStateListener(listener)

    /** The loaded pages (without the added items). */
    fun snapshot(): ItemSnapshotList<T> = differ.snapshot()

    /** The item at position (a page item, then the added items), or null while it is not loaded. */
    fun getData(position: Int): T? {
        val paged = differ.itemCount
        return if (position < paged) differ.getItem(position) else extraItems.getOrNull(position - paged)
    }

    fun addItem(item: T) {
        extraItems.add(item)
        notifyItemInserted(itemCount - 1)
    }

    /** Redraws the rows showing item (by equality). */
    fun updateItem(item: Any) {
        for (i in 0 until itemCount) {
            if (getData(i) == item) notifyItemChanged(i)
        }
    }

    override fun getItemCount(): Int = differ.itemCount + extraItems.size
}
