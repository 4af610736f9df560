/*
 * Holds a mutable list of tab configurations that can be replaced after construction.
 */
package com.dorvarex.girgir.framework.appconfig.bean

import com.dorvarex.girgir.framework.util.DontProguardClass

@DontProguardClass
data class FlavorDiffConfig(
        var tabConfig:List<TabConfig>
)
