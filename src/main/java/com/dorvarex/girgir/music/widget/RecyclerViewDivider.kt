/*
 * Adds an item decoration that reserves height px below each row in getItemOffsets and paints that
 * strip across the row's width in onDraw. Both steps find the last row as the one whose adapter
 * position is itemCount - 1.
 */
package com.dorvarex.girgir.music.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Draws a line of [size] px and [color] under each row but the last; with [mergeAll] under the last too. */
fun RecyclerView.addDivider(size: Number, color: Int, mergeAll: Boolean = false) {
    // Sizes below 1 become 1 px, so 0 or 0.5 still gives a visible line.
    val height = size.toInt().coerceAtLeast(1)
    val paint = Paint().apply { this.color = color }
    addItemDecoration(object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val isLast = !mergeAll && parent.getChildAdapterPosition(view) == state.itemCount - 1
            outRect.set(0, 0, 0, if (isLast) 0 else height)
        }

        override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            for (i in 0 until parent.childCount) {
                val child = parent.getChildAt(i)
                if (!mergeAll && parent.getChildAdapterPosition(child) == state.itemCount - 1) continue
                c.drawRect(child.left.toFloat(), child.bottom.toFloat(), child.right.toFloat(), (child.bottom + height).toFloat(), paint)
            }
        }
    })
}
