package com.dorvarex.girgir.framework.widget.banner

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

/**
 * A banner of pages: one page at a time, each drawn by a holder the creator makes; it turns to the
 * next page every turning interval (looping when canLoop), with indicator dots below.
 */
class ConvenientBanner<T> @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    /** Draws one page. */
    interface Holder<T> {
        fun createView(context: Context): View

        fun updateUI(context: Context, position: Int, data: T)
    }

    enum class PageIndicatorAlign { ALIGN_PARENT_LEFT, ALIGN_PARENT_RIGHT, CENTER_HORIZONTAL }

    var datas: List<T>? = null
        private set

    private var holder: Holder<T>? = null
    private var pageView: View? = null
    private var current = 0
    private var interval = 0L
    private var canLoop = true
    private var indicatorIds = IntArray(0)
    private val dots = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
    private var onItemClick: ((Int) -> Unit)? = null
    private val turn = Runnable { showPage(if (current + 1 < (datas?.size ?: 0)) current + 1 else if (canLoop) 0 else current); schedule() }

    init {
        addView(dots, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL))
    }

    fun setPages(creator: () -> Holder<T>, list: List<T>): ConvenientBanner<T> {
        datas = list
        holder = creator()
        pageView?.let { removeView(it) }
        pageView = holder!!.createView(context).also { v ->
            v.setOnClickListener { onItemClick?.invoke(current) }
            addView(v, 0, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
        showPage(0)
        return this
    }

    fun setPageIndicator(ids: IntArray, spacing: Int): ConvenientBanner<T> {
        indicatorIds = ids
        dots.removeAllViews()
        repeat(datas?.size ?: 0) {
            dots.addView(ImageView(context).apply { setPadding(spacing, 0, spacing, 0) })
        }
        updateDots()
        return this
    }

    fun setPageIndicatorAlign(align: PageIndicatorAlign): ConvenientBanner<T> {
        (dots.layoutParams as LayoutParams).gravity = Gravity.BOTTOM or when (align) {
            PageIndicatorAlign.ALIGN_PARENT_LEFT -> Gravity.START
            PageIndicatorAlign.ALIGN_PARENT_RIGHT -> Gravity.END
            PageIndicatorAlign.CENTER_HORIZONTAL -> Gravity.CENTER_HORIZONTAL
        }
        return this
    }

    fun startTurning(intervalMs: Long): ConvenientBanner<T> {
        interval = intervalMs
        schedule()
        return this
    }

    fun stopTurning() {
        interval = 0L
        removeCallbacks(turn)
    }

    fun setCanLoop(loop: Boolean) {
        canLoop = loop
    }

    fun setPointViewVisible(visible: Boolean) {
        dots.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setOnItemClickListener(listener: (Int) -> Unit): ConvenientBanner<T> {
        onItemClick = listener
        return this
    }

    private fun schedule() {
        removeCallbacks(turn)
        if (interval > 0 && (datas?.size ?: 0) > 1) postDelayed(turn, interval)
    }

    private fun showPage(position: Int) {
        val list = datas ?: return
        if (position !in list.indices) return
        current = position
        pageView?.let { holder?.updateUI(context, position, list[position]) }
        updateDots()
    }

    private fun updateDots() {
        if (indicatorIds.size < 2) return
        for (i in 0 until dots.childCount) {
            (dots.getChildAt(i) as ImageView).setImageResource(if (i == current) indicatorIds[1] else indicatorIds[0])
        }
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(turn)
        super.onDetachedFromWindow()
    }
}
