/*
 * Adapts paged SessionWithUsers items to RecyclerView rows through holder objects keyed by view
 * type. The holders are indexed once by their item type. Creating a view looks up the holder for
 * its type and inflates that holder's layout, and binding hands the loaded item to the same
 * holder. The click handlers sit on the row view and read the binding position when tapped, so
 * they follow rows that move. DIFF treats two items as the same session when their sessionUid
 * matches, and as unchanged when they are equal.
 */
package com.dorvarex.girgir.im.ui.session.sessionandintimate

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.paging.LoadState
import androidx.paging.PagingData
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.dorvarex.girgir.framework.widget.paging.adapter.ItemHelper
import com.dorvarex.girgir.framework.widget.paging.adapter.RefreshState
import com.dorvarex.girgir.im.data.db.relation.SessionWithUsers
import com.dorvarex.girgir.im.ui.session.holder.SessionItemHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The paged session list: each session is drawn by the holder of its view type (session rows are
 * type 1). Taps and long presses report the adapter position.
 */
class SessionAdapter(holders: Array<SessionItemHolder>) :
    PagingDataAdapter<SessionWithUsers, ItemHelper>(DIFF) {

    /**
     * When two holders report the same item type, the last one wins.
     */
    private val holdersByType = holders.associateBy { it.getItemType() }
    private var onItemClick: ((RecyclerView.Adapter<*>, View, Int) -> Unit)? = null
    private var onItemLongClick: ((RecyclerView.Adapter<*>, View, Int) -> Unit)? = null
    private var loadMoreEnabled = true
    private var refreshEnabled = true
    private var fromRoom = false

    fun setLoadMoreEnabled(enabled: Boolean) {
        loadMoreEnabled = enabled
    }

    fun setRefreshEnabled(enabled: Boolean) {
        refreshEnabled = enabled
    }

    /** Whether the list is shown over a room (chats opened from it are tagged so). */
    fun isFromRoom(): Boolean = fromRoom

    fun setOnItemClickListener(listener: (RecyclerView.Adapter<*>, View, Int) -> Unit) {
        onItemClick = listener
    }

    fun setOnItemLongClickListener(listener: (RecyclerView.Adapter<*>, View, Int) -> Unit) {
        onItemLongClick = listener
    }

    /** Tells listener how each refresh of the list ended. */
    fun addOnRefreshStateListener(listener: (RefreshState) -> Unit) {
        // Paging calls this on every change of the combined load states. Success can therefore be
        // reported again while refresh stays NotLoading, for example after an append.
        addLoadStateListener { states ->
            when (val refresh = states.refresh) {
                is LoadState.Loading -> listener(RefreshState.Loading)
                is LoadState.Error -> listener(RefreshState.Error(refresh.error))
                is LoadState.NotLoading -> listener(RefreshState.Success)
            }
        }
    }

    fun submitData(scope: CoroutineScope, data: PagingData<SessionWithUsers>) {
        // Runs the suspending submitData in scope, so the submission lasts only as long as that
        // scope.
        scope.launch { submitData(data) }
    }

    /** Replaces the list with sessions (an empty list clears it). */
    fun resetData(scope: CoroutineScope, sessions: List<SessionWithUsers>) {
        // PagingData.from builds static paging data, so this list has no source that pages or
        // refreshes it.
        submitData(scope, PagingData.from(sessions))
    }

    /** The session at position, or null while it is not loaded. */
    fun getData(position: Int): Any? = if (position in 0 until itemCount) peek(position) else null

    /**
     * Every position reports the same type, so only the holder registered under
     * SessionItemHolder.ITEM_TYPE is ever used.
     */
    override fun getItemViewType(position: Int): Int = SessionItemHolder.ITEM_TYPE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHelper {
        // getValue throws when no holder was given for viewType.
        val holder = holdersByType.getValue(viewType)
        val view = LayoutInflater.from(parent.context).inflate(holder.getLayoutRes(), parent, false)
        // The position is read at click time. NO_POSITION, which a row has while it is removed or
        // not yet bound, is dropped.
        return ItemHelper(view).also { helper ->
            view.setOnClickListener { v ->
                helper.bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION }?.let { onItemClick?.invoke(this, v, it) }
            }
            // Returns true, consuming the long press, only when a listener ran; otherwise the
            // view's normal long-press handling goes on.
            view.setOnLongClickListener { v ->
                val position = helper.bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION && onItemLongClick != null) {
                    onItemLongClick?.invoke(this, v, position)
                    true
                } else {
                    false
                }
            }
        }
    }

    override fun onBindViewHolder(holder: ItemHelper, position: Int) {
        // A null item, one not loaded yet, leaves the row unbound.
        val data = getItem(position) ?: return
        holdersByType[getItemViewType(position)]?.bind(holder, data)
    }

    companion object {
        /**
         * A session whose sessionUid stays the same but whose fields differ is kept as the same
         * row and bound again, not removed and inserted.
         */
        val DIFF = object : DiffUtil.ItemCallback<SessionWithUsers>() {
            override fun areItemsTheSame(oldItem: SessionWithUsers, newItem: SessionWithUsers) =
                oldItem.session.sessionUid == newItem.session.sessionUid

            override fun areContentsTheSame(oldItem: SessionWithUsers, newItem: SessionWithUsers) = oldItem == newItem
        }
    }
}
