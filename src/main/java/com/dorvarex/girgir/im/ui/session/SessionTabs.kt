/*
 * Builds and caches, for the whole process, the tab descriptors for the session screen's pager,
 * keeping only the chat, intimate and call-record tabs that the tab config lists for the IM
 * section. getTabInfos fills the shared tabInfos list on its first non-empty build. Each index
 * getter calls getTabInfos before it searches, so the getters work in any call order. Channel
 * style comes from the build flavor, and avatar style is read from config on demand and kept in a
 * field.
 */
package com.dorvarex.girgir.im.ui.session

import com.dorvarex.girgir.framework.dataconfig.DataConfigManager
import com.dorvarex.girgir.framework.dataconfig.data.FragmentTab
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.framework.widget.viewpager.TabPageAdapter
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.ui.session.callrecord.CallRecordFragment
import com.dorvarex.girgir.im.ui.session.sessionandintimate.AllSessionFragment
import com.dorvarex.girgir.im.ui.session.sessionandintimate.IntimateSessionFragment

object SessionTabs {
    /**
     * These are the only tab identifiers accepted from config, and config entries with any other
     * tabName are dropped.
     */
    @JvmField
    val tabNames = arrayListOf(
        FragmentTab.IM_CHAT.value,
        FragmentTab.IM_INTIMATE.value,
        FragmentTab.IM_RECORD.value
    )

    /**
     * These three fields hold the last value returned by the matching getter. They start at -1 and
     * change only when that getter runs, so reading a field directly can give a stale -1.
     */
    @JvmField
    var chatTabIndex = -1
    @JvmField
    var intimateTabIndex = -1
    @JvmField
    var recordTabIndex = -1

    /**
     * getTabInfos fills this shared cache and hands every caller the same list object, so a change
     * one caller makes is seen by all later callers.
     */
    @JvmField
    val tabInfos = arrayListOf<TabPageAdapter.TabInfo>()

    fun getTabInfos(): ArrayList<TabPageAdapter.TabInfo> {
        // A non-empty list is returned unchanged, so config changes after the first build are
        // ignored. An empty result, for example when config had none of the three tabs, makes the
        // next call read config again.
        if (!tabInfos.isNullOrEmpty()) return tabInfos
        val filterConfigs = DataConfigManager.getTabConfigs(FragmentTab.IM).filter {
            tabNames.contains(it.tabName)
        }

        // Tabs are added in the order config lists them, not the order of tabNames, so config
        // decides their position. A tabName repeated in config adds a second tab of that kind.
        filterConfigs.forEach { tabConfig ->
            when (tabConfig.tabName) {
                FragmentTab.IM_CHAT.value -> {
                    // A missing tabNameCN gives an empty label. The three branches differ only in
                    // fragment class, log name and tabConfig value.
                    val tabInfo = TabPageAdapter.TabInfo(
                        tabConfig.tabNameCN ?: "",
                        AppContextHolder.getColor(R.color.im_tab_select_color),
                        numTextColor = AppContextHolder.getColor(R.color.text_2_bbbbbb),
                        unSelectColor = AppContextHolder.getColor(R.color.im_tab_no_select_color),
                        numColor = AppContextHolder.getColor(R.color.bg_xunni_0_ff5746),
                        channelStyle = getChannelStyle(),
                        fragmentClass = AllSessionFragment::class.java,
                        args = null,
                        logMsgName = "AllSessionFragment",
                        indicatorDrawableRes = R.drawable.flavor_shape_tab_indicator,
                        numBgUnselectedRes = R.drawable.bg_tab_num_unselected,
                        numBgSelectedRes = R.drawable.bg_tab_num_selected,
                        itemLayoutId = R.layout.tab_session_with_unreadnum_item,
                        tabConfig = FragmentTab.IM_CHAT.value
                    )
                    tabInfos.add(tabInfo)
                }
                FragmentTab.IM_INTIMATE.value -> {
                    val tabInfo = TabPageAdapter.TabInfo(
                        tabConfig.tabNameCN ?: "",
                        AppContextHolder.getColor(R.color.im_tab_select_color),
                        numTextColor = AppContextHolder.getColor(R.color.text_2_bbbbbb),
                        unSelectColor = AppContextHolder.getColor(R.color.im_tab_no_select_color),
                        numColor = AppContextHolder.getColor(R.color.bg_xunni_0_ff5746),
                        channelStyle = getChannelStyle(),
                        fragmentClass = IntimateSessionFragment::class.java,
                        args = null,
                        logMsgName = "IntimateSessionFragment",
                        indicatorDrawableRes = R.drawable.flavor_shape_tab_indicator,
                        numBgUnselectedRes = R.drawable.bg_tab_num_unselected,
                        numBgSelectedRes = R.drawable.bg_tab_num_selected,
                        itemLayoutId = R.layout.tab_session_with_unreadnum_item,
                        tabConfig = FragmentTab.IM_INTIMATE.value
                    )
                    tabInfos.add(tabInfo)
                }
                FragmentTab.IM_RECORD.value -> {
                    val args = null
                    val tabInfo = TabPageAdapter.TabInfo(
                        tabConfig.tabNameCN ?: "",
                        AppContextHolder.getColor(R.color.im_tab_select_color),
                        numTextColor = AppContextHolder.getColor(R.color.text_2_bbbbbb),
                        unSelectColor = AppContextHolder.getColor(R.color.im_tab_no_select_color),
                        numColor = AppContextHolder.getColor(R.color.bg_xunni_0_ff5746),
                        channelStyle = getChannelStyle(),
                        fragmentClass = CallRecordFragment::class.java,
                        args = args,
                        logMsgName = CallRecordFragment.TAG,
                        indicatorDrawableRes = R.drawable.flavor_shape_tab_indicator,
                        numBgUnselectedRes = R.drawable.bg_tab_num_unselected,
                        numBgSelectedRes = R.drawable.bg_tab_num_selected,
                        itemLayoutId = R.layout.tab_session_with_unreadnum_item,
                        tabConfig = FragmentTab.IM_RECORD.value
                    )
                    tabInfos.add(tabInfo)
                }
            }
        }
        return tabInfos
    }

    /**
     * Returns 0 for two named flavors and 1 for every other flavor, including an unrecognised one.
     * It is evaluated again for each descriptor as that descriptor is built.
     */
    fun getChannelStyle(): Int {
        return when (AppManager.getFlavor()) {
            "aixiangyu", "tcduiai" -> 0
            else -> 1
        }
    }

    @JvmField
    var avatarStyle = 0

    /**
     * 0 also serves as the not-loaded marker, so if config itself yields 0, config is read again
     * on every call.
     */
    fun getAvatarStyle(): Int {
        if (avatarStyle == 0) {
            avatarStyle = DataConfigManager.getConfig().im.im_avatarStyle
        }
        return avatarStyle
    }

    fun getChatTabIndex(): Int {
        // Builds the cached list if needed, then searches it. indexOfFirst returns -1 when no
        // tab's name equals the IM_CHAT value.
        chatTabIndex = getTabInfos().indexOfFirst { it.name == FragmentTab.IM_CHAT.value }
        return chatTabIndex
    }

    fun getIntimateTabIndex(): Int {
        intimateTabIndex = getTabInfos().indexOfFirst { it.name == FragmentTab.IM_INTIMATE.value }
        return intimateTabIndex
    }

    fun getRecordTabIndex(): Int {
        recordTabIndex = getTabInfos().indexOfFirst { it.name == FragmentTab.IM_RECORD.value }
        return recordTabIndex
    }
}
