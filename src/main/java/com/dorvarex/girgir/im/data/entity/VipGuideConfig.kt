package com.dorvarex.girgir.im.data.entity

/**
 * 会员引导配置（AppConfigKey.VIP_GUIDE_CONFIG，JSON）
 */
data class VipGuideConfig(
    val withdraw_guide_enable: Boolean = false,
    val withdraw_guide_show_time_per_day: Int = 0,
    val session_top_guide_enable: Boolean = false,
    val session_top_guide_intimacy: Int = 0,
    val session_top_guide_show_time_per_day: Int = 0
)
