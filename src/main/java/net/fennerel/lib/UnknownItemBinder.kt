/*
 * Catch-all binder for items no registered binder accepts: it builds a blank View, binds nothing
 * and declines every payload.
 */
package net.fennerel.lib

import android.view.View
import android.view.ViewGroup

class UnknownItemBinder : ItemViewBinder<Any, UnknownItemViewHolder>() {
    override fun isForDataType(anyData: Any): Boolean = true

    override fun onBindViewHolder(holder: UnknownItemViewHolder, data: Any, position: Int) {

    }

    override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean {
        return false
    }

    override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean {
        return false
    }

    /**
     * Returning false makes the adapter fall back to a full onBindViewHolder, which does nothing
     * here.
     */
    override fun onBindPayload(holder: UnknownItemViewHolder, data: Any, position: Int, payload: PayloadKey): Boolean {
        return false
    }

    override fun onCreateViewHolder(parent: ViewGroup): ItemViewHolder<Any> {
        // The plain View has no content, so unmatched items show as blank rows.
        return UnknownItemViewHolder(View(parent.context))
    }


}
