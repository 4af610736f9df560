/*
 * Builds the app's fixed tab tree: four top-level tabs (home, dynamic, IM and me), where each of
 * the first three holds three child tabs and me holds none. Each tab pairs a FragmentTab value
 * with a label read from string resources through the app context.
 */
package app.config

import com.dorvarex.girgir.framework.R
import com.dorvarex.girgir.framework.dataconfig.bean.TabConfig
import com.dorvarex.girgir.framework.dataconfig.data.FragmentTab
import com.dorvarex.girgir.framework.util.AppManager

object TabProvider {

    /**
     * Resolves a string resource with the application context from AppManager, so that context
     * must be available before tabs is read.
     */
    fun getString(id: Int): String = AppManager.getAppContext().getString(id)

    /**
     * Computed on every access: each read builds new TabConfig objects and resolves the labels
     * again, so changes a caller makes to the returned list never reach later reads.
     */
    val tabs: ArrayList<TabConfig>
        get() {
            // List order is insertion order, so the order of the add calls below sets tab order:
            // home, dynamic, IM, me.
            val tabConfigs = ArrayList<TabConfig>()

            val tabConfig1 = TabConfig()
            tabConfig1.tabName = FragmentTab.HOME.value
            tabConfig1.tabNameCN = getString(R.string.framework_tab_home)

            // Home's children in order: partner, recommend, video.
            val children1 = ArrayList<TabConfig>()
            val partnerTab = TabConfig()
            partnerTab.tabName = FragmentTab.PARTNER.value
            partnerTab.tabNameCN = getString(R.string.framework_tab_partner)
            children1.add(partnerTab)

            val recommendTab = TabConfig()
            recommendTab.tabName = FragmentTab.RECOMMEND.value
            recommendTab.tabNameCN = getString(R.string.framework_tab_recommend)
            children1.add(recommendTab)

            val videoTab = TabConfig()
            videoTab.tabName = FragmentTab.VIDEO.value
            videoTab.tabNameCN = getString(R.string.framework_tab_video)
            children1.add(videoTab)

            tabConfig1.childTabs = children1
            tabConfigs.add(tabConfig1)


            val tabConfig2 = TabConfig()
            tabConfig2.tabName = FragmentTab.DYNAMIC.value
            tabConfig2.tabNameCN = getString(R.string.framework_tab_dynamic)

            // Dynamic's children in order: square, energy, me.
            val children2 = ArrayList<TabConfig>()
            val dynamicSquare =  TabConfig()
            dynamicSquare.tabName = FragmentTab.DYNAMIC_SQUARE.value
            dynamicSquare.tabNameCN = getString(R.string.framework_tab_dynamic_square)
            children2.add(dynamicSquare)

            val dynamicEnergy =  TabConfig()
            dynamicEnergy.tabName = FragmentTab.DYNAMIC_ENERGY.value
            dynamicEnergy.tabNameCN = getString(R.string.framework_tab_dynamic_energy)
            children2.add(dynamicEnergy)

            val dynamicMe =  TabConfig()
            dynamicMe.tabName = FragmentTab.DYNAMIC_ME.value
            dynamicMe.tabNameCN = getString(R.string.framework_tab_dynamic_me)
            children2.add(dynamicMe)

            tabConfig2.childTabs = children2
            tabConfigs.add(tabConfig2)


            val tabConfig3 = TabConfig()
            tabConfig3.tabName = FragmentTab.IM.value
            tabConfig3.tabNameCN = getString(R.string.framework_tab_im)

            // IM's children in order: chat, intimate, record.
            val children3 = ArrayList<TabConfig>()
            val imChat = TabConfig()
            imChat.tabName = FragmentTab.IM_CHAT.value
            imChat.tabNameCN = getString(R.string.framework_tab_chat)
            children3.add(imChat)

            val imIntimate = TabConfig()
            imIntimate.tabName = FragmentTab.IM_INTIMATE.value
            imIntimate.tabNameCN = getString(R.string.framework_tab_intimate)
            children3.add(imIntimate)

            val imRecord = TabConfig()
            imRecord.tabName = FragmentTab.IM_RECORD.value
            imRecord.tabNameCN = getString(R.string.framework_tab_record)
            children3.add(imRecord)

            tabConfig3.childTabs = children3
            tabConfigs.add(tabConfig3)


            // Me is added without childTabs being assigned, so it keeps whatever TabConfig sets by
            // default.
            val tabConfig4 = TabConfig()
            tabConfig4.tabName = FragmentTab.ME.value
            tabConfig4.tabNameCN = getString(R.string.framework_tab_me)
            tabConfigs.add(tabConfig4)

            return tabConfigs
        }
}
