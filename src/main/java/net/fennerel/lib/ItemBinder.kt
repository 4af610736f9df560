package net.fennerel.lib

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * An [ItemViewBinder] under the other names its binders use: [canHandle] for isForDataType,
 * [getPayloadItem] for the change differ, [onBindViewPayloadHolder] for onBindPayload, and
 * [host] for the adapter's fragment and fragment manager.
 */
abstract class ItemBinder<DATA, H : ItemViewHolder<*>> : ItemViewBinder<DATA, H>() {

    class Host internal constructor(private val adapter: MultipleViewTypeAdapter) {
        val fragment: Fragment? get() = adapter.fragment
        val fragmentManager: FragmentManager
            get() = adapter.fragment?.childFragmentManager ?: adapter.activity.supportFragmentManager
    }

    val host: Host get() = Host(adapter)

    abstract fun canHandle(anyData: Any): Boolean

    override fun isForDataType(anyData: Any): Boolean = canHandle(anyData)

    open fun getPayloadItem(): PayloadItem<DATA>? = null

    override fun getChangeDiffer(): ValueWatcher<DATA>? = getPayloadItem()?.watcher

    open fun onBindViewPayloadHolder(holder: H, data: DATA, pos: Int, payload: PayloadKey): Boolean = false

    override fun onBindPayload(holder: H, data: DATA, position: Int, payload: PayloadKey): Boolean =
        onBindViewPayloadHolder(holder, data, position, payload)
}

/** The values of an item whose change is bound as a payload: `addPayload(key) { selector }`. */
class PayloadItem<DATA>(private val block: PayloadItem<DATA>.() -> Unit) {
    private val selectors = linkedMapOf<String, (DATA) -> Any?>()

    fun addPayload(key: String, selector: (DATA) -> Any?) {
        selectors[key] = selector
    }

    internal val watcher: ValueWatcher<DATA>
        get() {
            block()
            return ValueWatcher { selectors.forEach { (key, selector) -> reportIfChanged(key, selector) } }
        }
}
