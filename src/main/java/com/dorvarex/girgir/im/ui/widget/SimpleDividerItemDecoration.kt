/*
 * Sets only a bottom offset for each row, worked out from the row's adapter position.
 */
package com.dorvarex.girgir.im.ui.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Leaves a thin gap (1px) under every row but the last. */
class SimpleDividerItemDecoration(private val height: Int = 1) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val last = (parent.adapter?.itemCount ?: 0) - 1
        // With 3 items last is 2, so positions 0 and 1 get height. The last row, a row with no
        // position (-1) and an empty list get 0.
        outRect.set(0, 0, 0, if (position in 0 until last) height else 0)
    }
}
