/*
 * Builder-style configuration singleton returned by ThirdPartyServiceImpl.config(). initProducts
 * collects products into a local list, and setLogDelegate and setSCode pass their values straight
 * through. apply() hands the collected list to ThirdPartyImpl, which sets up routing and
 * initialises one handler per product, so products only take effect once apply() runs.
 */
package tv.athena.thirdparty.impl

import tv.athena.thirdparty.api.CivilizationHolder
import tv.athena.thirdparty.api.IThirdPartyConfig
import tv.athena.thirdparty.api.IThirdPartyLog
import tv.athena.thirdparty.api.ThirdPartyProduct

object ThirdPartyConfigImpl : IThirdPartyConfig {

    private val products = mutableListOf<ThirdPartyProduct>()

    override fun initProducts(products: MutableList<ThirdPartyProduct>): IThirdPartyConfig {
        this.products.addAll(products)
        return this
    }

    override fun setLogDelegate(delegate: IThirdPartyLog): IThirdPartyConfig {
        CivilizationHolder.setLogDelegate(delegate)
        return this
    }

    /**
     * The local list is not cleared here, so a later apply() passes every collected product to
     * ThirdPartyImpl again; the result is always true.
     */
    override fun apply(): Boolean {
        ThirdPartyImpl.initProducts(products)
        return true
    }

    override fun setSCode(sCode: Int): IThirdPartyConfig {
        ThirdPartyImpl.setSCode(sCode)
        return this
    }
}
