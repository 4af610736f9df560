package com.dorvarex.girgir.revenue.pay.wallet.service

import app.url.UrlConfig

/** Where the pay pages live: the agency pay url is on the cash host of the environment. */
object PayUrlConfig {
    fun getAgencyPayUrl(): String = "https://${UrlConfig.cashHost}/v1/agency-pay-url"
}
