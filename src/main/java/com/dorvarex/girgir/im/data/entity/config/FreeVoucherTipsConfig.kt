package com.dorvarex.girgir.im.data.entity.config

/** The texts of the free video voucher tip in the chat (config FREE_VOUCHER_TIPS_CONFIG). */
class FreeVoucherTipsConfig(
    var tips: String = "",
    var durationPrefix: String = "",
    var durationSuffix: String = ""
)
