/*
 * Builds one TextView tab per adapter page when setViewPager is called and ties tab i to page i
 * both ways: a tap sets the pager's current item, and page changes recolour the tabs. The tab
 * count is fixed at that call, so pages added later get no tab until setViewPager runs again.
 */
package com.dorvarex.girgir.music.tabstrip

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager

/** A row of tabs, one per page of a ViewPager, titled by its adapter; the current page's tab is marked. */
class PagerSlidingTabStrip @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private var pager: ViewPager? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
    }

    fun setViewPager(pager: ViewPager) {
        this.pager = pager
        removeAllViews()
        // With no adapter the strip stays empty and no page listener is added.
        val adapter = pager.adapter ?: return
        for (i in 0 until adapter.count) {
            addView(TextView(context).apply {
                text = adapter.getPageTitle(i)
                gravity = Gravity.CENTER
                textSize = 16f
                setPadding(24, 0, 24, 0)
                setOnClickListener { pager.currentItem = i }
            }, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
        }
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = select(position)
        })
        // Marks the page already showing, since onPageSelected reports only later changes.
        select(pager.currentItem)
    }

    private fun select(position: Int) {
        for (i in 0 until childCount) {
            (getChildAt(i) as? TextView)?.apply {
                isSelected = i == position
                setTextColor(if (i == position) Color.parseColor("#2E2E2E") else Color.parseColor("#999999"))
            }
        }
    }
}
