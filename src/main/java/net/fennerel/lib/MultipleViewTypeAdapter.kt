/*
 * Shows a mixed list in a RecyclerView by handing each item to a registered binder. The builder
 * collects an activity or fragment and the binders. The private constructor resolves the host and
 * refresh policy, wires a differ whose item callbacks also ask the binders, and then registers a
 * data observer. Each registered binder's list index becomes its view type. Items live only in the
 * differ's current list: getItemViewType picks a binder per position, creation and binding look
 * that binder up by type, and items no binder accepts go to a catch-all binder.
 */
package net.fennerel.lib

import android.os.Looper
import android.util.SparseArray
import android.view.ViewGroup
import androidx.annotation.UiThread
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import net.fennerel.lib.policy.DefaultRefreshPolicy
import net.fennerel.lib.policy.RefreshPolicy

class MultipleViewTypeAdapter : RecyclerView.Adapter<ItemViewHolder<*>> {
    var activity: FragmentActivity
    var fragment: Fragment? = null
    var refreshPolicy: RefreshPolicy
    /**
     * Registration order matters: a binder's index is its view type, and the first binder that
     * accepts an item wins.
     */
    private val binders = arrayListOf<ItemViewBinder<Any, ItemViewHolder<*>>>()
    /**
     * Maps an adapter position to the chosen binder index; entries are filled lazily by
     * getItemViewType.
     */
    val viewTypeCache = SparseArray<Int>()
    private val unknownBinder = UnknownItemBinder()
    private val dataObserver = MultipleAdapterDataObserver(this)

    private val differ: MultipleAsyncListDiffer<Any>

    companion object {
        // View type for items no binder accepts; getBinder maps it to unknownBinder.
        var unknownViewType = -1

        fun assertUiThread() {
            // A thread with no looper gets null from myLooper(), so it also throws.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw IllegalAccessException("you must call this method in ui thread")
            }
        }
    }

    private constructor(activity: FragmentActivity?, fragment: Fragment?, policy: RefreshPolicy?) : super() {
        // If both an activity and a fragment are given, the activity wins and the fragment field
        // stays null; if neither is given, the fragment branch throws.
        if (activity == null) {
            this.fragment = fragment
            this.activity = fragment?.activity ?: throw IllegalArgumentException("Can't create Adapter for detached fragment")
            this.refreshPolicy = policy ?: DefaultRefreshPolicy(fragment)
        } else {
            this.activity = activity
            this.refreshPolicy = policy ?: DefaultRefreshPolicy(activity)
        }

        // Each callback uses the first binder whose isBindable accepts the pair. With none, items
        // and contents compare as different, and the payload comes from the DiffUtil.ItemCallback
        // default.
        differ = MultipleAsyncListDiffer(this, object : DiffUtil.ItemCallback<Any>() {
            override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
                return binders.firstOrNull { it.isBindable(oldItem, newItem) }?.areItemsTheSame(oldItem, newItem) ?: false
            }

            override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
                return binders.firstOrNull { it.isBindable(oldItem, newItem) }?.areContentsTheSame(oldItem, newItem) ?: false
            }

            override fun getChangePayload(oldItem: Any, newItem: Any): Any? {
                return binders.firstOrNull { it.isBindable(oldItem, newItem) }?.getChangePayload(oldItem,
                        newItem) ?: super.getChangePayload(oldItem, newItem)
            }
        }, refreshPolicy)
        registerAdapterDataObserver(dataObserver)
    }

    override fun getItemViewType(position: Int): Int {
        // The index of the first binder accepting the item is cached per position
        return viewTypeCache[position] ?: run {
            val data = getItem(position)

            // Example: with binders [A, B] and an item only B accepts, the loop stops at 1; if
            // none accepts it, the index stays -1.
            var index = unknownViewType
            for (i in 0 until binders.size) {
                if (binders[i].isForDataType(data)) {
                    index = i
                    break
                }
            }

            viewTypeCache.put(position, index)
            return@run index
        }


    }

    override fun onBindViewHolder(holder: ItemViewHolder<*>, position: Int) {
        if (logger.isDebugEnable()) {
            logger.debug("onBindViewHolder position:$position")
        }
        // holder.itemViewType is the type used in onCreateViewHolder, so the binder that built the
        // holder also binds it.
        val binder = getBinder(holder.itemViewType) as ItemViewBinder<Any, ItemViewHolder<*>>
        val data = getItem(position)
        binder.onBindViewHolder(holder, data, position)
    }

    @UiThread
    @JvmOverloads
    fun submitList(list: List<Any>, callback: (() -> Unit)? = null) {
        // Each list entry point throws off the main thread before it touches the differ, which
        // holds the adapter's only item list.
        assertUiThread()
        differ.appendList(list, callback)
    }

    @UiThread
    @JvmOverloads
    fun addItems(list: List<Any>, callback: (() -> Unit)? = null) {
        assertUiThread()
        differ.prependList(list, callback)
    }

    @UiThread
    @JvmOverloads
    fun replaceItems(list: List<Any>, callback: (() -> Unit)? = null) {
        assertUiThread()
        differ.submitList(list, callback)
    }

    fun registerBinder(binder: ItemViewBinder<*, *>) {
        // The binder gets a back reference to this adapter; adding the same binder twice gives two
        // indices, but only the first is ever chosen.
        binder.adapter = this
        this.binders.add(binder as ItemViewBinder<Any, ItemViewHolder<*>>)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder<*> {
        if (logger.isDebugEnable()) {
            logger.debug("onCreateViewHolder $viewType")
        }
        val binder = getBinder(viewType)
        return binder.onCreateViewHolder(parent)
    }

    fun getBinder(viewType: Int): ItemViewBinder<Any, *> {
        return if (viewType == unknownViewType) {
            unknownBinder
        } else {
            binders[viewType]
        }
    }

    override fun onBindViewHolder(holder: ItemViewHolder<*>, position: Int, payloads: MutableList<Any>) {
        if (logger.isDebugEnable()) {
            logger.debug("onBindViewHolder position:$position payload.size:${payloads.size}")
        }
        // No payloads means a full bind.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            val binder = getBinder(holder.itemViewType) as ItemViewBinder<Any, ItemViewHolder<*>>
            val data = getItem(position)
            var handleAll = true
            for (payload in payloads) {
                // Every payload must be a PayloadKey that its binder handles. onBindPayload still
                // runs for later keys after one fails; for example, payloads [PayloadKey, String]
                // do a partial bind and then one full rebind.
                if (payload !is PayloadKey || !binder.onBindPayload(holder, data, position, payload)) {
                    handleAll = false
                }
            }
            if (!handleAll) {
                onBindViewHolder(holder, position)
            }
        }
    }

    override fun getItemCount(): Int {
        // Count and items both read the differ's current list, so they reflect whatever list the
        // differ holds now.
        return differ.currentList.size
    }

    fun getItem(position: Int): Any {
        return differ.currentList[position]
    }

    fun getItems(): List<Any> {
        return differ.currentList
    }

    class AdapterBuilder {
        private val binders = arrayListOf<ItemViewBinder<*, *>>()
        private var activity: FragmentActivity? = null
        private var fragment: Fragment? = null
        private var policy: RefreshPolicy? = null

        /**
         * Binders are registered after construction, in the order they were added; the diff
         * callback reads the binders list when it runs.
         */
        fun build(): MultipleViewTypeAdapter {
            val adapter = MultipleViewTypeAdapter(activity, fragment, policy)
            binders.forEach {
                adapter.registerBinder(it)
            }
            return adapter
        }

        fun addBinder(binder: ItemViewBinder<*, *>): AdapterBuilder {
            binders.add(binder)
            return this
        }

        fun withActivity(activity: FragmentActivity): AdapterBuilder {
            this.activity = activity
            return this
        }

        fun withFragment(fragment: Fragment): AdapterBuilder {
            this.fragment = fragment
            return this
        }
    }
}
