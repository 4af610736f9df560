package com.dorvarex.girgir.commonresource.bean.domain

/** The hosts of the app's web pages, payment pages and revenue service in one environment. */
interface IDomainProvider {
    fun getEmpUrlHost(): String

    fun getWebViewUrlHost(): String

    fun getRevenueUrlHost(): String
}
