/*
 * View holder that caches child views by id in a SparseArray, so repeat lookups of a found id skip
 * findViewById; getView throws when the id is absent from the item view.
 */
package net.fennerel.lib

import android.util.SparseArray
import android.view.View
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView

open class ItemViewHolder<out DATA>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val views = SparseArray<View>()

    @Suppress("UNCHECKED_CAST")
    fun <T : View> getView(@IdRes viewId: Int) = findCachedView<T>(viewId)
            ?: error("No view found with id $viewId")

    @Suppress("UNCHECKED_CAST")
    private fun <T : View> findCachedView(@IdRes viewId: Int): T? {
        var itemView: View? = views[viewId]
        if (itemView == null) {
            itemView = this@ItemViewHolder.itemView.findViewById(viewId)
            // Misses are not cached, so an absent id is searched again on every call.
            itemView?.let { views.put(viewId, it) }
        }
        return itemView as T?
    }
}
