/*
 * Groups seven optional jump entries, each null until assigned; each entry holds a URL and
 * per-gender visibility flags.
 */
package com.dorvarex.girgir.framework.appconfig.bean

import com.dorvarex.girgir.framework.util.DontProguardClass

@DontProguardClass
class PersonTabConfig {
    var mallItem: JumpItem? = null
    var dashboardItem: JumpItem? = null
    var taskCenterItem: JumpItem? = null
    var guildItem: JumpItem? = null
    var familyItem: JumpItem? = null
    var prop: JumpItem? = null
    var privacyItem: JumpItem? = null

    @DontProguardClass
    open class JumpItem() {
        var jumpUrl = ""
        var isMaleShow = true
        var isFemaleShow = true

        /**
         * Prints only the URL, so the visibility flags never appear in the outer toString.
         */
        override fun toString(): String {
            return "jumpUrl = $jumpUrl"
        }
    }

    override fun toString(): String {
        return "PersonTabConfig(mallItem=$mallItem, dashboardItem=$dashboardItem, taskCenterItem=$taskCenterItem, guildItem=$guildItem, familyItem=$familyItem, prop=$prop, privacyItem=$privacyItem)"
    }
}
