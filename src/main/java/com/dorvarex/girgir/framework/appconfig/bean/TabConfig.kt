/*
 * Describes one tab: its names, button style, optional layout settings, a gender visibility number
 * and nested child tabs, so tabs can form a tree.
 */
package com.dorvarex.girgir.framework.appconfig.bean

import com.dorvarex.girgir.framework.util.DontProguardClass

/**
 * Only tabName and tabNameCN are required; each instance gets its own empty childTabs list.
 */
@DontProguardClass
data class TabConfig(
    var tabName: String,
    // 中文Name
    var tabNameCN: String,
    // 按钮样式,是否大按钮样式
    var isBigButton: Boolean = false,
    var uiConfig: UiConfig? = null,
    // 显隐配置
    var genderVisibility: Int = 0,
    var childTabs: MutableList<TabConfig> = arrayListOf(),
)
