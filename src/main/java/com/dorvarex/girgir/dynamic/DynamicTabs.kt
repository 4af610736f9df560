/*
 * Builds the dynamic tab's page list from the DYNAMIC tab configs. Each config whose tabName
 * appears in pageSources becomes a TabInfo that opens DynamicListFragment with the mapped source.
 * Configs with other names are dropped, so the tabs keep the config's order and the list may be
 * empty.
 */
package com.dorvarex.girgir.dynamic

import android.os.Bundle
import com.dorvarex.girgir.dynamic.bean.DynamicDetailSource
import com.dorvarex.girgir.framework.dataconfig.DataConfigManager
import com.dorvarex.girgir.framework.dataconfig.data.FragmentTab
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.framework.widget.viewpager.TabPageAdapter
import com.jxinsurance.tcqianshou.R

/**
 * The dynamic tab's pages from the tab config: the square (everyone's dynamics) and the user's
 * own. The config's other dynamic pages have no page in the app and are left out.
 */
object DynamicTabs {

    /**
     * Keys are matched against each config's tabName. A config entry gets a page only if its name
     * is a key here.
     */
    private val pageSources = mapOf(
        FragmentTab.DYNAMIC_SQUARE.value to DynamicDetailSource.DYNAMIC_LIST,
        FragmentTab.DYNAMIC_ME.value to DynamicDetailSource.MY_DYNAMIC_LIST
    )

    fun getTabInfos(): ArrayList<TabPageAdapter.TabInfo> {
        val tabInfos = arrayListOf<TabPageAdapter.TabInfo>()
        DataConfigManager.getTabConfigs(FragmentTab.DYNAMIC).forEach { tabConfig ->
            val source = pageSources[tabConfig.tabName] ?: return@forEach
            tabInfos.add(
                TabPageAdapter.TabInfo(
                    tabConfig.tabNameCN ?: "",
                    AppContextHolder.getColor(R.color.main_theme_text),
                    unSelectColor = AppContextHolder.getColor(R.color.main_third_text),
                    fragmentClass = DynamicListFragment::class.java,
                    args = Bundle().apply {
                        putInt(DynamicListFragment.KEY_SOURCE, source.source)
                        // DynamicListFragment reads the uid only for PROFILE_OTHER, so 0 has no
                        // effect for these two sources.
                        putLong(DynamicListFragment.KEY_UID, 0L)
                    },
                    logMsgName = DynamicListFragment.fragmentTag(),
                    tabConfig = tabConfig.tabName ?: ""
                )
            )
        }
        return tabInfos
    }
}
