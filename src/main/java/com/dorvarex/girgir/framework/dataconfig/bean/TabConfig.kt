/*
 * Describes one tab by names and three icons, all nullable and mutable; childTabs nests further
 * TabConfig entries, so tabs form a tree.
 */
package com.dorvarex.girgir.framework.dataconfig.bean

import com.dorvarex.girgir.framework.util.DontProguardClass

@DontProguardClass
data class TabConfig(
    var tabName: String? = null,
    var tabNameCN: String? = null,
    var tabSelectIcon: String? = null,
    var tabUnSelectIcon: String? = null,
    var tabImmerseIcon: String? = null,
    var childTabs: ArrayList<TabConfig>? = null
)
