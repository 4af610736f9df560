package com.dorvarex.girgir.music.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Draws a line of [height] px and [color] under each row but the last. */
fun RecyclerView.addDivider(height: Int, color: Int) {
    val paint = Paint().apply { this.color = color }
    addItemDecoration(object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            outRect.set(0, 0, 0, height)
        }

        override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            for (i in 0 until parent.childCount - 1) {
                val child = parent.getChildAt(i)
                c.drawRect(child.left.toFloat(), child.bottom.toFloat(), child.right.toFloat(), (child.bottom + height).toFloat(), paint)
            }
        }
    })
}
