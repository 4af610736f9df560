package com.dorvarex.girgir.framework.widget.paging.simple

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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

    /** The view type of item's row: [viewType], or for a row of another kind one of its own (unique too). */
    open fun viewTypeOf(item: T): Int = viewType

    /** A new row of viewType. */
    open fun createView(parent: ViewGroup, viewType: Int): View =
        LayoutInflater.from(parent.context).inflate(layoutId, parent, false)

    abstract fun bind(helper: ItemHelper, item: T)
}
