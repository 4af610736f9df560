package com.dorvarex.girgir.home

import com.dorvarex.girgir.framework.dataconfig.data.FragmentTab

/** What the main tabs' config puts in the home and dynamic tabs. */
object HomeTabHelper {

    private fun childNames(tab: FragmentTab): List<String> =
        FlavorDiffConfigUtils.tabConfigs().firstOrNull { it.tabName == tab.value }
            ?.childTabs?.mapNotNull { it.tabName } ?: emptyList()

    fun isEnergyInMainTab(): Boolean = FragmentTab.DYNAMIC_ENERGY.value in childNames(FragmentTab.DYNAMIC)

    fun isVideoInMainTab(): Boolean = FragmentTab.VIDEO.value in childNames(FragmentTab.HOME)

    /** How many dynamic pages (square, energy, mine) the dynamic tab holds. */
    fun getDynamicFuncCount(): Int = childNames(FragmentTab.DYNAMIC).size
}
