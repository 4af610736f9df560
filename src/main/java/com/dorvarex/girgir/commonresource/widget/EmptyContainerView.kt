package com.dorvarex.girgir.commonresource.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvarex.girgir.commonresource.R

/** Shows an icon and a text in place of a list while the list ([bindViewGroup]) has no items. */
class EmptyContainerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val icon = ImageView(context)
    private val text = TextView(context)
    private var bound: RecyclerView? = null
    private val observer = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() = refresh()
        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = refresh()
        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = refresh()
    }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        addView(icon, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        text.setTextColor(resources.getColor(R.color.empty_list_title))
        text.gravity = Gravity.CENTER
        addView(text, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            topMargin = (12 * resources.displayMetrics.density).toInt()
        })
    }

    fun updateEmptyRes(emptyText: CharSequence?, iconRes: Int) {
        text.text = emptyText
        icon.setImageResource(iconRes)
    }

    /** Follows [list]: this shows while its adapter is empty, the list otherwise. */
    fun bindViewGroup(list: RecyclerView?) {
        bound?.adapter?.unregisterAdapterDataObserver(observer)
        bound = list
        list?.adapter?.registerAdapterDataObserver(observer)
        refresh()
    }

    private fun refresh() {
        val empty = (bound?.adapter?.itemCount ?: 0) == 0
        visibility = if (empty) View.VISIBLE else View.GONE
        bound?.visibility = if (empty) View.GONE else View.VISIBLE
    }
}
