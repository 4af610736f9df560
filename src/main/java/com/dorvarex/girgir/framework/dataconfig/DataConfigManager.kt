package com.dorvarex.girgir.framework.dataconfig

import app.config.ConfigStore
import app.config.TabProvider
import com.dorvarex.girgir.framework.dataconfig.bean.PageConfig
import com.dorvarex.girgir.framework.dataconfig.bean.TabConfig
import com.dorvarex.girgir.framework.dataconfig.data.FragmentTab
import com.dorvarex.girgir.framework.util.PreferenceHelper

/**
 * The app's page and tab configuration: what the config store holds, and the built-in tabs
 * ([TabProvider]) while it holds none.
 */
object DataConfigManager {
    private const val KEY_DELETE_TIP_SHOWN = "key_delete_tip_shown"

    @get:JvmName("pageConfig")
    val config: PageConfig
        get() = ConfigStore.getPageConfig()

    @JvmStatic
    fun getConfig(): PageConfig = config

    /** The sub-tabs of the main tab [tab]. */
    @JvmStatic
    fun getTabConfigs(tab: FragmentTab): List<TabConfig> {
        val tabs = ConfigStore.getTabConfigs().ifEmpty { TabProvider.tabs }
        return tabs.firstOrNull { it.tabName == tab.value }?.childTabs ?: emptyList()
    }

    /** Whether the session-delete tip was shown already; it is shown once. */
    var isDeleteTipShown: Boolean
        get() = PreferenceHelper.getInstance().getBooleanOrDefault(KEY_DELETE_TIP_SHOWN, false)
        set(value) {
            PreferenceHelper.getInstance().putBoolean(KEY_DELETE_TIP_SHOWN, value)
        }
}
