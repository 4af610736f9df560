/*
 * Tracks the scroll position of a horizontal card list to pick the selected card and shrink the
 * cards around it. After attachRecyclerView, a posted layout pass computes the card width from the
 * list width and scrolls to any preset currentPosition. Each horizontal scroll adds dx to a
 * running offset. That offset is rounded to a position, reported through onPositionChangedListener
 * when the position changes, and used to scale the current card and its two neighbours vertically.
 * When scrolling stops, the snap helper is told whether the list rests at either end.
 */
package com.dorvarex.girgir.im.ui.guard.record.snaphelper

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dorvarex.girgir.framework.util.ScreenUtils
import kotlin.math.abs
import kotlin.math.max

class GalleryScaleHelper {

    private var baseWidth = 0
    private var itemWidth = 0

    private val minScale = 0.9f

    private var recyclerView: RecyclerView? = null

    /**
     * Set this before attaching to start on a later card; the posted layout scrolls by
     * currentPosition card widths to reach it.
     */
    var currentPosition = 0
    /**
     * Sum of every horizontal dx seen since attaching. It therefore assumes the list starts at
     * offset zero, and it stays accurate only while the card stride equals itemWidth.
     */
    private var scrollOffset = 0

    private val itemSpacing = 12 // dp
    private val edgeOffset = 25

    private val snapHelper: CardLinearSnapHelper = CardLinearSnapHelper()

    private fun initLayout() {
        val rvWidth = recyclerView?.width ?: 0
        // Same formula as GalleryAdapterHelper.adjustItemWidth, so one card width of scroll moves
        // exactly one position.
        baseWidth = (if (rvWidth <= 0) ScreenUtils.dip2px(332) else rvWidth) - ScreenUtils.dip2px((itemSpacing + edgeOffset) * 2)
        itemWidth = baseWidth

        recyclerView?.smoothScrollBy(currentPosition * itemWidth, 0) // 用于调整position的初始值
        updateItemScales()
    }

    private fun updateSelectedPosition() {
        // itemWidth stays zero until the posted initLayout runs, and this guard avoids dividing by
        // it.
        if (itemWidth <= 0) {
            return
        }

        // Rounds to the nearest card. Example: itemWidth 800px and offset 1300px give 1 with
        // remainder 500, which is over 400, so the position becomes 2.
        currentPosition = scrollOffset / itemWidth
        if (scrollOffset % itemWidth > itemWidth / 2) {
            currentPosition++
        }
        if (lastSelectedPosition != currentPosition) {
            lastSelectedPosition = currentPosition
            onPositionChangedListener?.invoke(lastSelectedPosition)
        }
    }

    /**
     * Starts at -1 so the first computed position always reaches the listener.
     */
    private var lastSelectedPosition: Int = -1

    fun attachRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
        this.recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // atEdge is true only while idle at offset 0 or at the last card's offset. Any
                // drag or fling clears it first.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val itemCount: Int = this@GalleryScaleHelper.recyclerView?.adapter?.itemCount ?: 0
                    snapHelper.atEdge = scrollOffset == 0 || scrollOffset == computeScrollOffset(itemCount - 1)
                } else {
                    // disable it if not in idle state.
                    snapHelper.atEdge = false
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (dx != 0) {
                    scrollOffset += dx
                    updateSelectedPosition()
                    updateItemScales()
                }
            }
        })
        scheduleLayout()
        snapHelper.attachToRecyclerView(this.recyclerView)
    }

    private fun computeScrollOffset(destPos: Int): Int {
        return destPos * itemWidth
    }

    private fun updateItemScales() {

        // scaleFraction is the distance from the current card's resting offset, measured in card
        // widths. Rounding keeps it at most 0.5 during scrolls, and the floor avoids an exact
        // zero. Example: a fraction of 0.4 gives the current card 0.96 and each neighbour 0.94.
        val scaleFraction = max(abs(scrollOffset - currentPosition * itemWidth) * 1.0 / itemWidth, 0.0001).toFloat()

        var rightView: View?
        val itemCount = (recyclerView?.adapter?.itemCount ?: -1)
        // The bounds checks keep lookups inside the adapter range. With no adapter, itemCount is
        // -1 and nothing is scaled. findViewByPosition returns null for cards that are not laid
        // out, and the safe calls skip them.
        if (currentPosition > 0 && currentPosition <= itemCount) {
            rightView = recyclerView?.layoutManager?.findViewByPosition(currentPosition - 1)
            rightView?.scaleY = (1 - minScale) * scaleFraction + minScale
        }
        if (currentPosition >= 0 && currentPosition < itemCount) {
            rightView = recyclerView?.layoutManager?.findViewByPosition(currentPosition)
            rightView?.scaleY = (minScale - 1) * scaleFraction + 1
        }
        if (currentPosition >= 0 && currentPosition < itemCount - 1) {
            rightView = recyclerView?.layoutManager?.findViewByPosition(currentPosition + 1)
            rightView?.scaleY = (1 - minScale) * scaleFraction + minScale
        }
    }

    private fun scheduleLayout() {
        // Posting runs initLayout on a later main-thread pass, which gives the list a chance to be
        // measured. If it still has no width, the 332dp fallback is used.
        recyclerView?.post { initLayout() }
    }

    var onPositionChangedListener: ((position: Int) -> Unit)? = null
}
