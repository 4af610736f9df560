package com.dorvarex.girgir.revenue.api.charge

/** A pay channel as the charge order names it: channel and method. */
enum class PayType(val channel: String, val method: String) {
    WECHAT_PAY("Weixin", "WapApp"),
    ALI_PAY("Zfb", "WapApp"),
    GOOGLE_PLAY("GooglePlay", "GooglePlay")
}
