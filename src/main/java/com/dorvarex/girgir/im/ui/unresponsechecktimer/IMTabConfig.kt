package com.dorvarex.girgir.im.ui.unresponsechecktimer

/** The IM tab settings of AppConfigKey.IM_TAB_CONFIG (JSON); intervals in minutes. */
data class IMTabConfig(val maskedUserInfoInterval: Int = 1440)
