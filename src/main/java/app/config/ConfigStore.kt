/*
 * Saves page and tab configuration as JSON in PreferenceHelper under two fixed keys, and reads it
 * back; each save overwrites its key.
 */
package app.config

import com.dorvarex.girgir.framework.dataconfig.bean.PageConfig
import com.dorvarex.girgir.framework.dataconfig.bean.TabConfig
import com.dorvarex.girgir.framework.util.JsonUtils
import com.dorvarex.girgir.framework.util.PreferenceHelper

object ConfigStore {

    const val PAGE_CONFIG_KEY = "key_page_config_data"
    const val DATA_CONFIG_KEY = "key_data_config_data"

    fun savePageConfig(pageConfig: PageConfig) {
        PreferenceHelper.getInstance().putString(PAGE_CONFIG_KEY, JsonUtils.toJson(pageConfig))
    }

    fun getPageConfig(): PageConfig {
        val content = PreferenceHelper.getInstance().getStringOrEmpty(PAGE_CONFIG_KEY)
        // An empty stored string, or JSON that parses to null, yields a fresh default PageConfig,
        // so this never returns null.
        return if (!content.isNullOrEmpty()) {
            JsonUtils.fromJson(content, PageConfig::class.java) ?: PageConfig()
        } else PageConfig()
    }

    fun saveTabConfigs(tabConfigs: ArrayList<TabConfig>) {
        PreferenceHelper.getInstance().putString(DATA_CONFIG_KEY, JsonUtils.toJson(tabConfigs))
    }

    fun getTabConfigs(): ArrayList<TabConfig> {
        val content = PreferenceHelper.getInstance().getStringOrEmpty(DATA_CONFIG_KEY)
        return if (!content.isNullOrEmpty()) {
            // An empty value yields a new empty list; otherwise the parsed list is cast straight
            // to ArrayList, with no default fallback.
            JsonUtils.fromJsonList(content, TabConfig::class.java) as ArrayList<TabConfig>
        } else ArrayList<TabConfig>()
    }

}
