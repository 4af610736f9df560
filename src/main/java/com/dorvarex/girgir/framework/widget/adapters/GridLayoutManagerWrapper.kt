package com.dorvarex.girgir.framework.widget.adapters

import android.content.Context
import android.util.Log
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A GridLayoutManager that survives an adapter whose data changed without being told: the
 * "Inconsistency detected" error of such a layout pass is logged instead of crashing.
 */
open class GridLayoutManagerWrapper(
    context: Context?,
    spanCount: Int,
    orientation: Int,
    reverseLayout: Boolean
) : GridLayoutManager(context, spanCount, orientation, reverseLayout) {

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            Log.e("GridLayoutManagerWrapper", "onLayoutChildren: $e")
        }
    }
}
