package com.dorvarex.girgir.framework.widget.viewpager

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout

/**
 * The tab strip over a [TabPageAdapter] pager: one tab per [TabPageAdapter.TabInfo], in its
 * colours, following the pager.
 */
class TransformerTabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = com.google.android.material.R.attr.tabStyle
) : TabLayout(context, attrs, defStyleAttr) {

    /** Follows [viewPager]; [listener] is told of tab changes too. */
    fun bindViewPagerAndTransformer(
        viewPager: ViewPager?,
        tabs: List<TabPageAdapter.TabInfo>,
        listener: OnTabSelectedListener?
    ) {
        setupWithViewPager(viewPager)
        tabs.firstOrNull()?.let { setTabTextColors(it.unSelectColor, it.selectColor) }
        tabs.forEachIndexed { index, info ->
            val tab = getTabAt(index) ?: return@forEachIndexed
            tab.text = info.title
            if (info.iconRes != 0) tab.setIcon(info.iconRes)
        }
        listener?.let { addOnTabSelectedListener(it) }
    }

    /** Lets [group] and everything inside it draw beyond their bounds (for enlarged selected tabs). */
    fun recursiveViewGroupClip(group: ViewGroup) {
        group.clipChildren = false
        group.clipToPadding = false
        for (i in 0 until group.childCount) {
            (group.getChildAt(i) as? ViewGroup)?.let { recursiveViewGroupClip(it) }
        }
    }
}
