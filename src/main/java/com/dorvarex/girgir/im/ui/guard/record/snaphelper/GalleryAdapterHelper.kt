/*
 * Sizes and spaces the cards so that one sits centred with its neighbours' edges showing. Each
 * card is as wide as the list minus 74dp and has 12dp inner padding on both sides. Only the first
 * and last cards get an extra 37dp outer margin, which lets them reach the centre at the ends of
 * the scroll.
 */
package com.dorvarex.girgir.im.ui.guard.record.snaphelper

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorvarex.girgir.framework.util.ScreenUtils
import log.LogUtil

class GalleryAdapterHelper {
    private var itemSpacing = 12 // dp

    private var edgeOffset = 25

    fun applyItemSpacing(itemView: View, position: Int, size: Int) {
        val paddingSpacings = ScreenUtils.dip2px(itemSpacing)
        val offsetSpacings = ScreenUtils.dip2px(edgeOffset)

        itemView.setPadding(paddingSpacings, 0, paddingSpacings, 0)

        // A single item is both first and last, so it gets both margins. Middle items get zero
        // margins, so consecutive cards are exactly one card width apart.
        val left: Int = if (position == 0) paddingSpacings + offsetSpacings else 0
        val right: Int = if (position == size - 1) paddingSpacings + offsetSpacings else 0

        (itemView.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
            it.setMargins(left, 0, right, 0)
            itemView.layoutParams = it
        }
    }

    fun adjustItemWidth(parent: ViewGroup, itemView: View) {

        val layoutParams = itemView.layoutParams as? RecyclerView.LayoutParams
        if (layoutParams != null) {
            val width = parent.width
            LogUtil.info("GalleryAdapterHelper", "$width")
            // Example: a 360dp parent gives a 286dp card, and with the 37dp first-item margin it
            // spans 37dp to 323dp, which is centred. 332dp stands in when the parent is not yet
            // measured.
            layoutParams.width = (if (width <= 0) ScreenUtils.dip2px(332) else width) - ScreenUtils.dip2px((itemSpacing + edgeOffset) * 2)
            itemView.layoutParams = layoutParams
        }
    }
}
