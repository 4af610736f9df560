/*
 * Gives each item a margin of half the space on every side, so neighbours sit one full space apart
 * and the outer edges get half a space.
 */
package com.dorvarex.girgir.home.dynamic.publish

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SpacesItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.left = space / 2
        outRect.right = space / 2
        outRect.bottom = space / 2
        outRect.top = space / 2
    }
}
