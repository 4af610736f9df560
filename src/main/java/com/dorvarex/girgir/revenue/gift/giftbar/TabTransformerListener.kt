/*
 * Scales the selected tab's view to 1.1 and resets the tab that was left back to 1.
 */
package com.dorvarex.girgir.revenue.gift.giftbar

import com.google.android.material.tabs.TabLayout

/** Enlarges the selected tab of the family gift panel a little. */
class TabTransformerListener : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab?) {
        tab?.view?.scaleX = SELECTED_SCALE
        tab?.view?.scaleY = SELECTED_SCALE
    }

    /**
     * The reset keeps only one tab enlarged at a time.
     */
    override fun onTabUnselected(tab: TabLayout.Tab?) {
        tab?.view?.scaleX = 1f
        tab?.view?.scaleY = 1f
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {}

    companion object {
        private const val SELECTED_SCALE = 1.1f
    }
}
