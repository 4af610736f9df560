package net.fennerel.lib

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * An [ItemViewBinder] under the other names its binders use: [canHandle] for isForDataType, and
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

}
