package com.norvino.zenlara.chat.ui.view.paging

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.paging.AsyncPagingDataDiffer
import androidx.paging.PagingData
import androidx.recyclerview.widget.AdapterListUpdateCallback
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * A paged list adapter: the pages come from a PagingData (compared with the given diff callback);
 * each row's [ViewHolder] hands its item to [convert] with the row's [ItemHelper].
 */
abstract class PagingAdapter<T : Any>(diffCallback: DiffUtil.ItemCallback<T>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val differ = AsyncPagingDataDiffer(diffCallback, AdapterListUpdateCallback(this), Dispatchers.Main, Dispatchers.Default)

    /** Binds one row: data is null while its page is not loaded. */
    abstract fun convert(itemHelper: ItemHelper, data: T?, payloads: MutableList<Any>?)

    fun submitData(scope: CoroutineScope, pagingData: PagingData<T>) {
        scope.launch { differ.submitData(pagingData) }
    }

    /** The item at position, or null while it is not loaded (asking loads its page). */
    fun getData(position: Int): T? = differ.getItem(position)

    override fun getItemCount(): Int = differ.itemCount

    /** A row of layoutId (an empty view for 0) that binds through its adapter's [convert]. */
    open class ViewHolder(parent: ViewGroup, layoutId: Int) : RecyclerView.ViewHolder(
        if (layoutId == 0) View(parent.context) else LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
    ) {
        val itemHelper = ItemHelper(this)

        fun onBind(position: Int) {
            @Suppress("UNCHECKED_CAST")
            val adapter = bindingAdapter as? PagingAdapter<Any> ?: return
            val data = adapter.getData(position)
            itemHelper.data = data
            adapter.convert(itemHelper, data, null)
        }
    }

    companion object {
        /** A diff callback of the three comparisons. */
        fun <T : Any> createDiffCallback(
            areItemsTheSame: (T, T) -> Boolean,
            areContentsTheSame: (T, T) -> Boolean,
            getChangePayload: (T, T) -> Any?
        ): DiffUtil.ItemCallback<T> = object : DiffUtil.ItemCallback<T>() {
            override fun areItemsTheSame(oldItem: T, newItem: T) = areItemsTheSame(oldItem, newItem)

            override fun areContentsTheSame(oldItem: T, newItem: T) = areContentsTheSame(oldItem, newItem)

            override fun getChangePayload(oldItem: T, newItem: T) = getChangePayload(oldItem, newItem)
        }
    }
}
