package com.dorvarex.girgir.framework.widget.tab

/** A tab adapter over a list of TabItems that is replaced as a whole. */
class TabItemAdapter : TabAdapter() {
    fun setTabItems(tabItems: ArrayList<TabItem>) = setItems(tabItems)

    fun getTabItems(): ArrayList<TabItem> = items
}
