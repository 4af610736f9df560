package com.dorvarex.girgir.framework.appconfig.bean

import com.dorvarex.girgir.framework.util.DontProguardClass

/** How guarding works (AppConfigKey.GUARD_RULE): [guard_gird_num] guard gifts guard for [guard_day] days. */
@DontProguardClass
data class GuardRuleData(
    val guard_gird_num: Int = 0,
    val guard_day: Int = 0
)
