/*
 * Serves a fixed list of page views to a ViewPager, and each page's key object is the view itself.
 */
package com.dorvarex.girgir.revenue.giftbar.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter

class GiftPagerAdapter(viewList: List<View>) : PagerAdapter() {

    private var views: List<View>? = viewList

    override fun isViewFromObject(view: View, o: Any): Boolean {
        return view == o
    }

    override fun getCount(): Int {
        return views?.size ?: 0
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val item = views?.get(position)
        (item as? RecyclerView)?.adapter?.notifyDataSetChanged()
        container.addView(item)
        return item!!
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // Positions past the end of the list are skipped instead of throwing.
        if (position < (views?.size ?: 0)) {
            container.removeView(views?.get(position))
        }
    }

}
