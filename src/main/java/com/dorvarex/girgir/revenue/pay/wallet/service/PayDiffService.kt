/*
 * Routes the pay entry points of IPayDiffService to the IPayUIService that ServiceHub holds, or
 * opens the VIP page for a membership subscription. When no IPayUIService is registered, a pay
 * call does nothing and its callback never hears back. Product payments pick their PayType from
 * the product's pay channel. URL payments and VIP-subscribed payments wrap the caller's callback
 * in an adapter that forwards its start, status, success and failure events.
 */
package com.dorvarex.girgir.revenue.pay.wallet.service

import android.app.Activity
import app.axis.ServiceHub
import app.log.LogUtil
import com.dorvarex.girgir.revenue.api.charge.ChargeSource
import com.dorvarex.girgir.revenue.api.charge.IPayDiffService
import com.dorvarex.girgir.revenue.api.charge.IPaySource
import com.dorvarex.girgir.revenue.api.charge.IPayUIService
import com.dorvarex.girgir.revenue.api.charge.PayType
import com.dorvarex.girgir.revenue.pay.vip.VipActivity
import com.lorranex.turnover.pay.base.IPayCallback
import com.lorranex.turnover.pay.base.bean.PayCallBackBean
import com.lorranex.turnover.pay.base.bean.ProductInfo
import com.lorranex.turnover.pay.base.bean.PurchaseInfo
import com.lorranex.turnover.pay.base.bean.PurchaseStatus
import tv.athena.annotation.ServiceRegister

/**
 * The pay entries other parts call: a charge opens the charge dialog, a product is paid through
 * IPayUIService with the channel the product names, VIP entries open the VIP page.
 */
@ServiceRegister(serviceInterface = IPayDiffService::class)
class PayDiffService : IPayDiffService {

    private val tag = "PayDiffService"

    /**
     * The service is looked up on every call, so a null result at that moment turns the callers
     * below into no-ops.
     */
    private fun payService(): IPayUIService? = ServiceHub.getService(IPayUIService::class.java)

    /**
     * Picks the first PayType whose channel equals the product's payChannel, and falls back to
     * WECHAT_PAY when none matches.
     */
    private fun payTypeOf(info: ProductInfo): PayType =
        PayType.values().firstOrNull { it.channel == info.payChannel } ?: PayType.WECHAT_PAY

    override fun pay(activity: Activity, chargeSource: ChargeSource, from: String, callback: IPayCallback<String>?, extra: Map<String, Any>?) {
        // The values of extra are turned into strings. from is read as an int source code, and a
        // non-numeric from becomes -1, e.g. "12" gives fromValue(12) and "home" gives
        // fromValue(-1).
        payService()?.showChargeDialog(
            activity, callback, expandMap = extra?.mapValues { it.value.toString() },
            paySource = IPaySource.fromValue(from.toIntOrNull() ?: -1)
        )
    }

    override fun pay(
        activity: Activity, info: ProductInfo, chargeSource: ChargeSource, callback: IPayCallback<String>?,
        expandMap: Map<String, Any>?, paySource: IPaySource
    ) {
        // paySource is passed on by its enum name.
        payService()?.pay(activity, payTypeOf(info), info, chargeSource, callback, expandMap, paySource.name)
    }

    override fun payAndSubscript(activity: Activity, info: ProductInfo, chargeSource: ChargeSource, vipType: Int, callback: IPayCallback<String>?) {
        // The adapter hands each event unchanged to the caller's optional callback, so
        // payAndVipSubscript gets a non-null callback even when the caller passed none.
        payService()?.payAndVipSubscript(activity, payTypeOf(info), info, chargeSource, vipType, object : IPayCallback<String> {
            override fun onSuccess(result: String?, cb: PayCallBackBean?) { callback?.onSuccess(result, cb) }
            override fun onFail(code: Int, failReason: String?, cb: PayCallBackBean?) { callback?.onFail(code, failReason, cb) }
            override fun onPayStart() { callback?.onPayStart() }
            override fun onPayStatus(status: PurchaseStatus, cb: PayCallBackBean?) { callback?.onPayStatus(status, cb) }
        })
    }

    override fun payWithUrl(
        activity: Activity?, payType: PayType, payUrl: String?, appOrderId: String?, expand: String?, callback: IPayCallback<String>?
    ) {
        // Without an activity nothing is requested, and the callback is never called.
        val act = activity ?: return
        payService()?.requestPay(act, payType, payUrl, appOrderId, expand, object : IPayCallback<PurchaseInfo> {
            // A PurchaseInfo result reaches the caller as its toString text, or as null when the
            // result is null.
            override fun onSuccess(result: PurchaseInfo?, cb: PayCallBackBean?) { callback?.onSuccess(result?.toString(), cb) }
            override fun onFail(code: Int, failReason: String?, cb: PayCallBackBean?) { callback?.onFail(code, failReason, cb) }
            override fun onPayStart() { callback?.onPayStart() }
            override fun onPayStatus(status: PurchaseStatus, cb: PayCallBackBean?) { callback?.onPayStatus(status, cb) }
        })
    }

    /**
     * Opens VipActivity with vipType. from is passed both as an int, 0 when it is not a number
     * (e.g. "7" gives 7, "me" gives 0), and as its text.
     */
    override fun subscribeMember(activity: Activity, chargeSource: ChargeSource, from: String, callback: IPayCallback<String>?, vipType: Int) =
        VipActivity.start(activity, vipType, from.toIntOrNull() ?: 0, from)

    /** Only Google Play keeps unconsumed orders; the pay channels here have none to clear. */
    override fun clearUnConsumeOrder(activity: Activity) {
        LogUtil.info(tag, "clearUnConsumeOrder: no store orders to consume")
    }
}
