package com.dorvarex.girgir.im.config

/**
 * The intimacy settings of the app config (AppConfigKey.INTIMACY): whether the gift invite is offered, the
 * intimacy tips of the call's unlock dialog, and the miss-you help tips of the intimacy explanation.
 */
data class IntimateConfig(
    val giftInviteOpen: Boolean? = null,
    val maleGiftInviteOpen: Boolean? = null,
    val intimacyContent: String? = null,
    val missYouHelpTips: String? = null
)
