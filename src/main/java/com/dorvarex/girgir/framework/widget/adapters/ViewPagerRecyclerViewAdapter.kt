package com.dorvarex.girgir.framework.widget.adapters

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/** A pager over ready-made [views], one page each, in their order. */
class ViewPagerRecyclerViewAdapter(private val views: List<View>) : PagerAdapter() {

    private var titles: List<String> = emptyList()

    /** The page titles a tab strip shows, one per page. */
    fun setTitles(titles: List<String>) {
        this.titles = titles
    }

    override fun getPageTitle(position: Int): CharSequence? = titles.getOrNull(position)

    override fun getCount(): Int = views.size

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = views[position]
        (view.parent as? ViewGroup)?.removeView(view)
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
