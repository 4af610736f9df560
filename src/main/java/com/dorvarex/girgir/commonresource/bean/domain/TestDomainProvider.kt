/*
 * Supplies fixed test hosts. The web view value includes a path after the host name.
 */
package com.dorvarex.girgir.commonresource.bean.domain

class TestDomainProvider : IDomainProvider {
    override fun getEmpUrlHost(): String {
        return "m-test.appdomain.example"
    }

    override fun getWebViewUrlHost(): String {
        return "m-test.appdomain.example/mobile"
    }

    override fun getRevenueUrlHost(): String {
        return "turnover-cn-test.appdomain.example"
    }
}
