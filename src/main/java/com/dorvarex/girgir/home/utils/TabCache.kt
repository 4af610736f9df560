/*
 * Process-wide mutable list of tab entries, shared through a singleton object.
 */
package com.dorvarex.girgir.home.utils

import com.dorvarex.girgir.framework.widget.viewpager.TabPageAdapter

object TabCache {
    var tabInfos: ArrayList<TabPageAdapter.TabInfo> = arrayListOf()
}
