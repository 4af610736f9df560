/*
 * Alipay payment method. Each requestPay overload hands its order id, activity and Alipay URL
 * payload to TurnoverAlipayService.startPay, and wraps the caller's callback in a
 * PayCallbackAdapter together with the product id, URL and pay key.
 */
package com.lorranex.turnover.pay.alipay

import android.app.Activity
import com.lorranex.turnover.pay.base.IPayCallback
import com.lorranex.turnover.pay.base.bean.ProductInfo
import com.lorranex.turnover.pay.base.bean.PurchaseInfo
import paymethod.PayCallbackAdapter
import paymethod.PayMethodBase

class AlipayPayImpl : PayMethodBase() {

    @JvmField
    var tag = "RevenueAlipayImpl"

    override fun requestPay(
        activity: Activity?,
        orderId: Long,
        info: ProductInfo?,
        alipayUrl: String?,
        bEncrypt: Boolean,
        payKey: String?,
        aliPayKey: String?,
        callback: IPayCallback<PurchaseInfo>?
    ) {
        // A null info, URL or key is passed to the adapter as an empty string.
        TurnoverAlipayService.startPay(
            orderId, activity, alipayUrl, PayCallbackAdapter(
                callback, info?.productId ?: "", alipayUrl ?: "", payKey ?: ""
            )
        )
    }


// 支付宝不能传商品id，我们的参数都是包装在alipayaurl
    override fun requestPay(
        activity: Activity?,
        orderId: Long,
        productId: String?,
        alipayUrl: String?,
        bEncrypt: Boolean,
        payKey: String?,
        aliPayKey: String?,
        callback: IPayCallback<PurchaseInfo>?
    ) {
        // Works like the ProductInfo overload, but the product id comes in directly. startPay
        // itself receives only the order id, activity and URL.
        TurnoverAlipayService.startPay(
            orderId,
            activity,
            alipayUrl,
            PayCallbackAdapter(callback, productId ?: "", alipayUrl ?: "", payKey ?: "")
        )
    }

    /**
     * @param activity alipay activity
     * @param orderId  orderId
     * @param alipayUrl  alipayUrl
     * @param callback 回调
     */
    override fun requestPay(
        activity: Activity?,
        orderId: Long,
        alipayUrl: String?,
        payKey: String?,
        callback: IPayCallback<PurchaseInfo>?
    ) {
        // This overload has no product id, so the adapter gets an empty string for the product
        // id; a null key becomes an empty string.
        TurnoverAlipayService.startPay(
            orderId, activity, alipayUrl,
            PayCallbackAdapter(callback, "", alipayUrl ?: "", payKey ?: "")
        )
    }

    /**
     * Reports support for every activity, null included, without any check.
     */
    override fun isSupported(act: Activity?): Boolean {
        return true
    }

}
