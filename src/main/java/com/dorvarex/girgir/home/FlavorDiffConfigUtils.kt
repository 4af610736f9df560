package com.dorvarex.girgir.home

import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import app.config.TabProvider
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.dataconfig.bean.TabConfig
import com.dorvarex.girgir.framework.dataconfig.data.FragmentTab
import com.dorvarex.girgir.framework.util.AppManager
import com.jxinsurance.tcqianshou.R
import log.LogUtil

/**
 * MainActivity's bottom tabs. The tab list is TabProvider's (HOME, DYNAMIC, IM, ME), with ROOM after
 * HOME when the app config's SHOW_LIVE_TAB switch is on; a tab whose page is not in the app is left
 * out, so every tab has its page.
 */
object FlavorDiffConfigUtils {

    private const val TAG = "FlavorDiffConfigUtils"

    /** The page of each main tab, by class name (pages of other modules are found at run time). */
    private val pageClasses = linkedMapOf(
        FragmentTab.HOME.value to "com.dorvarex.girgir.home.page.home.HomeFragment",
        FragmentTab.ROOM.value to "com.dorvarex.girgir.home.page.match.MatchRoomFragment",
        FragmentTab.DYNAMIC.value to "com.dorvarex.girgir.dynamic.DynamicFragment",
        FragmentTab.IM.value to "com.dorvarex.girgir.im.ui.session.SessionFragment",
        FragmentTab.ME.value to "com.dorvarex.girgir.personal.PersonalFragment"
    )

    class MainTab(
        val tabName: String,
        val text: String,
        val textSize: Int = 10,
        val drawableSize: Int = 0,
        val defaultSrc: String? = null,
        val selectedSrc: String? = null,
        val shortVideoTabShowSrc: String? = null,
        val defaultDrawable: Drawable?,
        val selectedDrawable: Drawable?,
        val shortVideoTabShowDrawable: Drawable?,
        val defaultTextColor: Int,
        val selectedTextColor: Int,
        val shortVideoTabShowTextColor: Int
    )

    /** Makes a main tab's page on first use of [fragment]. */
    class FragmentObserver(val tabName: String, private val className: String) {
        val fragment: Fragment by lazy {
            FragmentFactory().instantiate(FlavorDiffConfigUtils::class.java.classLoader!!, className)
        }
    }

    /** The main tabs' config: TabProvider's tabs, and the room tab where the config says. */
    fun tabConfigs(): List<TabConfig> {
        val tabs = ArrayList(TabProvider.tabs)
        if (AppConfigV2.getBoolean(AppConfigKey.SHOW_LIVE_TAB)) {
            tabs.add(1, TabConfig(FragmentTab.ROOM.value, AppManager.getAppContext().getString(R.string.home_tab_room)))
        }
        return tabs
    }

    private var tabsCache: List<MainTab>? = null

    val mainTabs: List<MainTab>
        get() = tabsCache ?: buildMainTabs().also { tabsCache = it }

    /** Builds the tabs again from the config, for a main screen created after it changed. */
    fun reload() {
        tabsCache = null
    }

    private fun buildMainTabs(): List<MainTab> {
        val context = AppManager.getAppContext()
        return tabConfigs().filter { hasPage(it.tabName) }.map {
            MainTab(
                tabName = it.tabName ?: "",
                text = it.tabNameCN ?: "",
                defaultDrawable = ContextCompat.getDrawable(context, R.drawable.home_tab_icon_default),
                selectedDrawable = ContextCompat.getDrawable(context, R.drawable.home_tab_icon_selected),
                shortVideoTabShowDrawable = ContextCompat.getDrawable(context, R.drawable.home_tab_icon_short_video),
                defaultTextColor = ContextCompat.getColor(context, R.color.home_tab_default),
                selectedTextColor = ContextCompat.getColor(context, R.color.home_tab_selected),
                shortVideoTabShowTextColor = ContextCompat.getColor(context, R.color.home_tab_short_video)
            )
        }
    }

    private fun hasPage(tabName: String?): Boolean {
        val className = pageClasses[tabName] ?: return false
        return try {
            Class.forName(className, false, FlavorDiffConfigUtils::class.java.classLoader)
            true
        } catch (e: ClassNotFoundException) {
            LogUtil.warn(TAG, "tab $tabName left out: no page $className")
            false
        }
    }

    /** A fresh page maker for the main tab [tabName], or null for a tab without a page. */
    fun getFragmentObserver(tabName: String): FragmentObserver? {
        if (!hasPage(tabName)) return null
        return FragmentObserver(tabName, pageClasses.getValue(tabName))
    }

    fun isBigTabStyle(): Boolean = false

    private fun positionOf(tabName: String): Int = mainTabs.indexOfFirst { it.tabName == tabName }

    val messageTabPosition: Int get() = positionOf(FragmentTab.IM.value)

    val personCsTabPosition: Int get() = positionOf(FragmentTab.ME.value)

    val shortVideoTabPosition: Int get() = positionOf(FragmentTab.VIDEO.value)

    val secondaryTabPosition: Int get() = 1
}
