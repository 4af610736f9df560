// Stand-in for the revenue SDK (com.yy.mobile.framework.revenuesdk): a currency exchange, [amount] of
// [srcCurrencyType] into [destCurrencyType].
package com.yy.mobile.framework.revenuesdk.payapi.request

class ExchangeCurrencyReqParams(val srcCurrencyType: Int, val destCurrencyType: Int, val amount: Long) {
    var uid: Long = 0
    var usedChannel: Int = 0
    var ipAddress: String = ""
    var configId: Int = 0
}
