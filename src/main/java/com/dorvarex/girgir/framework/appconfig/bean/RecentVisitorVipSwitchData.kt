package com.dorvarex.girgir.framework.appconfig.bean

import com.dorvarex.girgir.framework.util.DontProguardClass

/**
 * Who sees their recent visitors without VIP (AppConfigKey.RECENT_VISITOR_VIP_SWITCH), and how
 * many visitors each kind of user may preview.
 */
@DontProguardClass
data class RecentVisitorVipSwitchData(
    val recent_visitor_switch: Int = 2,
    val man_preview_sum: Int = 1,
    val pay_preview_sum: Int = 3,
    val woman_preview_sum: Int = 1
)
