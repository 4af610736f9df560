package com.lorranex.turnover.pay.wxpay

import android.app.Activity
import com.dorvarex.girgir.login.IAccountService
import com.lorranex.turnover.pay.base.IPayCallback
import com.lorranex.turnover.pay.base.IPayMethod
import com.lorranex.turnover.pay.base.bean.PayCallBackBean
import com.lorranex.turnover.pay.base.bean.PurchaseInfo
import com.lorranex.turnover.pay.base.bean.PurchaseStatus
import logging.Logger
import paymethod.PayCallbackAdapter
import paymethod.PayMethodBase
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import tv.athena.core.axis.Axis

/**
 * WeChat pay: the order's pay page is handed to WeChat (its open SDK), whose answer comes back through
 * onWxPayResult (WXPayEntryActivity); code 0 is paid, any other code is not.
 */
open class WxPayMethod(private val logTag: String = "Revenue.WxPay") : PayMethodBase() {
    private var pending: IPayCallback<PurchaseInfo>? = null

    override fun requestPay(
        activity: Activity?, orderId: Long, productId: String?, payUrl: String?, bEncrypt: Boolean,
        payKey: String?, aliPayKey: String?, callback: IPayCallback<PurchaseInfo>?
    ) {
        Logger.i(logTag, "requestPay orderId=$payKey productId=$productId")
        val cb = PayCallbackAdapter(callback, productId ?: "", payUrl ?: "", payKey ?: "")
        pending = cb
        cb.onPayStart()
        cb.onPayStatus(PurchaseStatus.PAY_START, null)
        handOff(activity, payUrl, payKey)
    }

    /** Hands the order to WeChat; an order that cannot go there ends unpaid at once. */
    protected open fun handOff(activity: Activity?, payUrl: String?, payKey: String?) {
        val context = activity ?: return onWxPayResult(-1, "no activity")
        val wxApi = WXAPIFactory.createWXAPI(context, Axis.getService(IAccountService::class.java)?.getWxAppId())
        if (!wxApi.sendReq(PayReq().apply { prepayId = payUrl; transaction = payKey })) {
            onWxPayResult(-1, "WeChat not reached")
        }
    }

    override fun onWxPayResult(code: Int, result: String?) {
        val cb = pending ?: return
        pending = null
        Logger.i(logTag, "onWxPayResult code=$code result=$result")
        if (code == 0) {
            cb.onSuccess(PurchaseInfo(result, null), null)
        } else {
            // WeChat's -2 is the user's cancel; the caller hears the channel codes PayStatus reads.
            val status = if (code == -2) IPayMethod.Status.PAY_CANCEL else IPayMethod.Status.PAY_FAIL
            cb.onFail(status.code, result ?: "", PayCallBackBean(purchaseStatus = PurchaseStatus.PAY_FAIL, resultCode = code))
        }
    }
}
