// Stand-in for the revenue SDK (com.yy.mobile.framework.revenuesdk): the result of a gift send.
package com.yy.mobile.framework.revenuesdk.gift.callbackresult

/** A sent gift as the gift service answers it: code, message, the gift and how many. */
data class SendGiftResult(
    var code: Int = 0,
    var message: String? = null,
    var propsId: Int = 0,
    var count: Int = 0
)
