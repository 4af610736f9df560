package com.dorvarex.girgir.framework.platform

/** A tab's page, told when its tab is selected, tapped or double-tapped, or a new intent arrives. */
interface IFragmentObserver {
    fun onTabSelect()

    fun onTabClick()

    fun onTabDoubleClick()

    fun onNewIntent()
}
