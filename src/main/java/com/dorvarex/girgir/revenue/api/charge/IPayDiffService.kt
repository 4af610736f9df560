package com.dorvarex.girgir.revenue.api.charge

import android.app.Activity
import com.lorranex.turnover.pay.base.IPayCallback
import com.lorranex.turnover.pay.base.bean.ProductInfo

/** The pay flows that differ by channel build: VIP charge, subscriptions, H5 pay URLs, pending orders. */
interface IPayDiffService {

    fun pay(
        activity: Activity,
        chargeSource: ChargeSource,
        from: String,
        callback: IPayCallback<String>?,
        extra: Map<String, Any>? = null
    )

    fun pay(
        activity: Activity,
        info: ProductInfo,
        chargeSource: ChargeSource,
        callback: IPayCallback<String>?,
        expandMap: Map<String, Any>?,
        paySource: IPaySource
    )

    fun payAndSubscript(
        activity: Activity,
        info: ProductInfo,
        chargeSource: ChargeSource,
        vipType: Int,
        callback: IPayCallback<String>?
    )

    fun payWithUrl(
        activity: Activity?,
        payType: PayType,
        payUrl: String?,
        appOrderId: String?,
        expand: String?,
        callback: IPayCallback<String>?
    )

    /** Opens the VIP page (vipType 0: the common VIP) for a charge or subscription. */
    fun subscribeMember(
        activity: Activity,
        chargeSource: ChargeSource,
        from: String,
        callback: IPayCallback<String>?,
        vipType: Int = 0
    )

    fun clearUnConsumeOrder(activity: Activity)

    companion object {
        /** The extra values a pay request carries when the caller has none of its own. */
        @JvmStatic
        fun defaultExtra(): Map<String, Any> = HashMap()
    }
}
