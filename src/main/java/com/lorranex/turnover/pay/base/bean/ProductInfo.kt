package com.lorranex.turnover.pay.base.bean

/** One charge product of the product list (also read from H5 as JSON). */
class ProductInfo {
    var name: String? = null
    var cid: Int = 0
    var expand: String? = null
    var productId: String? = null
    var srcAmount: Double = 0.0
    var srcCurrencySymbol: String? = null
    var payChannel: String? = null
    var payMethod: String? = null
    var offersRate: Int = 0
    var offersTips: String? = null
    var offersType: Int = 0
    var destAmount: Long = 0
    var chargeRate: Double = 0.0
    var currencyCode: Int = 0
    var otherPrice: String? = null
    var usedChannelType: Int = 0

    override fun toString(): String =
        "ProductInfo(name=$name, cid=$cid, productId=$productId, srcAmount=$srcAmount, destAmount=$destAmount, payChannel=$payChannel, payMethod=$payMethod)"
}
