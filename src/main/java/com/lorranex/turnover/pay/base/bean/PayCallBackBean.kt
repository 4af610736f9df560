package com.lorranex.turnover.pay.base.bean

/** What a pay channel hands back with a result: the order, the step reached and the channel's code. */
data class PayCallBackBean(
    var orderId: String? = null,
    var purchaseStatus: PurchaseStatus? = null,
    var resultCode: Int = 0,
    var payChannel: String? = null,
    var expand: String? = null
)
