/*
 * Places its child tags left to right and starts a new row when the next tag would pass the inner
 * width, with one gap used between tags, between rows and for each tag's padding. setTags rebuilds
 * every child and binds its taps to whatever listener is set when the tap happens, so setting the
 * listener after setTags still works. onMeasure and onLayout repeat the same row-breaking walk
 * over the children, so a change to one must be made in the other or tags fall outside the
 * measured area.
 */
package com.norvino.zenlara.search.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import com.norvino.zenlara.R
import tv.athena.util.common.SizeUtils

/**
 * Lays out text tags ([SearchTagView]) in rows, wrapping to the next row when a tag does not fit;
 * a tap or long press on a tag goes to the listener with the tag's position and text.
 */
class TagContainerLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewGroup(context, attrs) {

    /**
     * 8 dp in pixels: the gap between tags and rows, the tags' side padding, and twice their top
     * and bottom padding.
     */
    private val spacing = SizeUtils.dp2px(8f)
    private var listener: SearchTagView.OnTagClickListener? = null

    fun setOnTagClickListener(listener: SearchTagView.OnTagClickListener?) {
        this.listener = listener
    }

    /**
     * Clears the old tags first, so a second call replaces rather than appends; each tag reports
     * its index in this list.
     */
    fun setTags(tags: List<String>) {
        removeAllViews()
        tags.forEachIndexed { position, text ->
            val tag = SearchTagView(context)
            tag.text = text
            tag.setBackgroundResource(R.drawable.groupchat_search_tag_bg)
            tag.setPadding(spacing, spacing / 2, spacing, spacing / 2)
            tag.setOnClickListener { listener?.onTagClick(position, text) }
            tag.setOnLongClickListener {
                listener?.onTagLongClick(position, text)
                // Consuming the long press stops a click from also being sent after it.
                true
            }
            addView(tag)
        }
    }

    fun removeAllTags() = removeAllViews()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val maxWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        var x = 0
        var y = 0
        var rowHeight = 0
        var widest = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            // The x > 0 test keeps a tag wider than the row alone on its own row instead of
            // leaving an empty row. Example with maxWidth 300 and spacing 24: a 120 tag sits at x
            // 0, so x becomes 144; a 200 tag would end at 344, so it wraps to y = rowHeight + 24.
            if (x > 0 && x + child.measuredWidth > maxWidth) {
                x = 0
                y += rowHeight + spacing
                rowHeight = 0
            }
            x += child.measuredWidth + spacing
            // x already includes a trailing gap, so it is taken off to get the row's true width.
            widest = maxOf(widest, x - spacing)
            rowHeight = maxOf(rowHeight, child.measuredHeight)
        }
        // y holds only the rows above the last, so the last row's height is added; no children
        // gives height 0.
        val height = if (childCount == 0) 0 else y + rowHeight
        setMeasuredDimension(
            resolveSize(widest + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(height + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Uses the width actually given, which for a wrap_content view is the widest row from
        // onMeasure, so every row measured there still fits.
        val maxWidth = r - l - paddingLeft - paddingRight
        var x = 0
        var y = 0
        var rowHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (x > 0 && x + child.measuredWidth > maxWidth) {
                x = 0
                y += rowHeight + spacing
                rowHeight = 0
            }
            child.layout(paddingLeft + x, paddingTop + y, paddingLeft + x + child.measuredWidth, paddingTop + y + child.measuredHeight)
            x += child.measuredWidth + spacing
            rowHeight = maxOf(rowHeight, child.measuredHeight)
        }
    }
}
