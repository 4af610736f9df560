/*
 * Carries one required flag, isCenterTabLayout, used as TabConfig's optional uiConfig.
 */
package com.dorvarex.girgir.framework.appconfig.bean

import com.dorvarex.girgir.framework.util.DontProguardClass

@DontProguardClass
data class UiConfig(
    var isCenterTabLayout: Boolean,
)
