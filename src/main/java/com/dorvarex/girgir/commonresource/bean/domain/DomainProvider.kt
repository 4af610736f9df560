/*
 * Picks the test hosts for TEST and DEV environments and the production hosts for everything else.
 * It then builds three https base URLs from them once, when the object is initialized.
 */
package com.dorvarex.girgir.commonresource.bean.domain

import app.env.EnvManager
import com.dorvarex.girgir.framework.setting.Env

object DomainProvider {

    private val testDomainProvider by lazy { TestDomainProvider() }
    private val productDomainProvider by lazy { ProductDomainProvider() }

    private var provider: IDomainProvider = when (EnvManager.getEnv()) {
        Env.TEST -> {
            testDomainProvider
        }

        Env.DEV -> {
            testDomainProvider
        }

        else -> {
            productDomainProvider
        }
    }

    /**
     * Must be declared above the URL properties, because initializers run top to bottom and the
     * URLs read scheme.
     */
    private var scheme: String = "https"

    var webViewUrl = "${scheme}://${getWebViewUrlHost()}"
    var empUrl = "${scheme}://${getEmpUrlHost()}"
    var revenueUrl = "${scheme}://${getRevenueUrlHost()}"

    fun getEmpUrlHost(): String = provider.getEmpUrlHost()

    fun getWebViewUrlHost(): String = provider.getWebViewUrlHost()

    fun getRevenueUrlHost(): String = provider.getRevenueUrlHost()
}
