// Stand-in for the revenue SDK (com.yy.mobile.framework.revenuesdk): a balance query.
package com.yy.mobile.framework.revenuesdk.payapi.request

class QueryCurrencyReqParams {
    var uid: Long = 0
    var appId: Int = 0
    var usedChannel: Int = 0
}
