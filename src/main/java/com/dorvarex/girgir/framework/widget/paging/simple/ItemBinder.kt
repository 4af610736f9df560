package com.dorvarex.girgir.framework.widget.paging.simple

import com.dorvarex.girgir.framework.widget.paging.adapter.ItemHelper

/**
 * Draws one kind of row of a [SimplePagingAdapter]: the items it [accept]s, in its layout. Taps on
 * the views [childClickIds] and long presses on [longClickIds] go to the adapter's listeners.
 */
abstract class ItemBinder<T : Any> {
    abstract val layoutId: Int

    /** Unique among the binders of one adapter. */
    abstract val viewType: Int

    open val childClickIds: IntArray = IntArray(0)

    open val longClickIds: IntArray = IntArray(0)

    abstract fun accept(item: Any): Boolean

    abstract fun bind(helper: ItemHelper, item: T)
}
