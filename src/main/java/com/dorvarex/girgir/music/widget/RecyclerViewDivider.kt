package com.dorvarex.girgir.music.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Draws a line of [size] px and [color] under each row but the last; with [mergeAll] under the last too. */
fun RecyclerView.addDivider(size: Number, color: Int, mergeAll: Boolean = false) {
    val height = size.toInt().coerceAtLeast(1)
    val paint = Paint().apply { this.color = color }
    addItemDecoration(object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            outRect.set(0, 0, 0, height)
        }

        override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            for (i in 0 until parent.childCount - (if (mergeAll) 0 else 1)) {
                val child = parent.getChildAt(i)
                c.drawRect(child.left.toFloat(), child.bottom.toFloat(), child.right.toFloat(), (child.bottom + height).toFloat(), paint)
            }
        }
    })
}
