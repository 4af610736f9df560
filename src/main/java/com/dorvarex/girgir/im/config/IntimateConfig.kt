package com.dorvarex.girgir.im.config

/**
 * The intimacy settings of the app config (AppConfigKey.INTIMACY): whether the gift invite is offered, and the
 * intimacy tips of the call's unlock dialog.
 */
data class IntimateConfig(
    val giftInviteOpen: Boolean? = null,
    val maleGiftInviteOpen: Boolean? = null,
    val intimacyContent: String? = null
)
