// Stand-in for the revenue SDK (com.yy.mobile.framework.revenuesdk): the answer of a currency exchange.
package com.yy.mobile.framework.revenuesdk.payapi.callbackresult

class ExchangeResult(val code: Int, val message: String)
