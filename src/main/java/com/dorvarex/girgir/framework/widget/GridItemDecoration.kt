package com.dorvarex.girgir.framework.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Spacing of a grid of [column] columns: [space] px above the first row and below every row. */
open class GridItemDecoration(protected val space: Int, protected val column: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        outRect.top = if (position in 0 until column) space else 0
        outRect.bottom = space
    }
}
