package com.norvino.zenlara.chat.ui.view.paging

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A row of a paged list: its view, the item it shows, and the holders that draw it (one instance
 * of each holder class per row, set up once with onInit).
 */
class ItemHelper(val viewHolder: RecyclerView.ViewHolder) {

    /** The item the row shows now. */
    var data: Any? = null

    private val holders = HashMap<Class<*>, BaseItemHolder<Any>>()

    fun getView(): View = viewHolder.itemView

    /** Draws the row's item with the row's instance of holderClass. */
    fun bindHolder(holderClass: Class<out BaseItemHolder<*>>, payloads: MutableList<Any>?) {
        @Suppress("UNCHECKED_CAST")
        val holder = holders.getOrPut(holderClass) {
            (holderClass.getDeclaredConstructor().newInstance() as BaseItemHolder<Any>).also { it.onInit(this) }
        }
        holder.attach(this, data)
        holder.bind(this, data, payloads)
    }
}
