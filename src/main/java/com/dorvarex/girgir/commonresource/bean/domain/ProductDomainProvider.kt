/*
 * Supplies fixed production hosts. The web view value includes a path after the host name.
 */
package com.dorvarex.girgir.commonresource.bean.domain

class ProductDomainProvider : IDomainProvider {

    override fun getEmpUrlHost(): String {
        return "m.appdomain.example"
    }

    override fun getWebViewUrlHost(): String {
        return "m.appdomain.example/cash"
    }

    override fun getRevenueUrlHost(): String {
        return "turnover-cn.appdomain.example"
    }
}
