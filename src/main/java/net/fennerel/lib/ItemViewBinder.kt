/*
 * Base for a binder that handles one kind of item in a MultipleViewTypeAdapter: it tests whether
 * data belongs to it, creates and binds view holders, and supplies the item comparisons and change
 * payloads used while diffing. isForDataType decides isBindable, so it governs which binder may
 * compare two items. getChangePayload runs the watcher from getChangeDiffer over an old/new pair
 * and gathers every reported key into one PayloadKey, which can later be handed to onBindPayload.
 */
package net.fennerel.lib

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.annotation.UiThread
import androidx.annotation.WorkerThread

abstract class ItemViewBinder<DATA, H : ItemViewHolder<*>> : GenericBase<DATA>() {
    /**
     * Declared lateinit and assigned from outside; reading it before assignment throws.
     */
    internal lateinit var adapter: MultipleViewTypeAdapter

    abstract fun isForDataType(anyData: Any): Boolean

    open fun getChangeDiffer(): ValueWatcher<DATA>? {
        return getPayloadItem()?.watcher
    }

    /** The values whose change is bound as a payload; see onBindViewPayloadHolder. */
    open fun getPayloadItem(): PayloadItem<DATA>? = null

    open fun onBindViewPayloadHolder(holder: H, data: DATA, pos: Int, payload: PayloadKey): Boolean = false

    abstract fun onCreateViewHolder(parent: ViewGroup): ItemViewHolder<out DATA>

    abstract fun onBindViewHolder(holder: H, data: DATA, position: Int)

    open fun onBindPayload(holder: H, data: DATA, position: Int, payload: PayloadKey): Boolean{
        return onBindViewPayloadHolder(holder, data, position, payload)
    }

    @WorkerThread
    fun isBindable(oldItem: Any, newItem: Any): Boolean {
        // Returns false when either item is of a data type this binder does not handle.
        return isForDataType(oldItem) && isForDataType(newItem)
    }

    @UiThread
    fun inflate(parent: ViewGroup, @LayoutRes layoutResId: Int): View {
        return LayoutInflater.from(parent.context).inflate(
                layoutResId,
                parent,
                false
        )
    }

    @WorkerThread
    open fun areItemsTheSame(oldItem: DATA, newItem: DATA): Boolean {
        // Identity by default, so two equal but separate instances count as different items unless
        // a subclass overrides this.
        return oldItem === newItem
    }

    @WorkerThread
    open fun areContentsTheSame(oldItem: DATA, newItem: DATA): Boolean {
        return oldItem == newItem
    }

    @WorkerThread
    open fun getChangePayload(oldItem: DATA, newItem: DATA): PayloadKey? {
        return try {
            // Without a watcher no payload is produced, so a changed item gets no partial-bind
            // payload.
            val changeWatcher = getChangeDiffer() ?: return null
            var hasChanged = false
            val payloadKey = PayloadKey()
            changeWatcher.first = oldItem
            changeWatcher.second = newItem
            // Every reported key marks the item as changed
            changeWatcher.listener = {
                hasChanged = true
                payloadKey.add(it)
            }
            changeWatcher.block.invoke(changeWatcher)
            // At least one key must have been reported; otherwise null signals that there is no
            // partial change.
            if (!hasChanged) {
                null
            } else {
                payloadKey
            }
        } catch (e: Exception) {
            // Any failure inside the watcher block is logged and treated as no payload rather than
            // propagated into the diff.
            logger.error("getChangePayload error", e)
            null
        }
    }
}
