package com.lorranex.turnover.pay.tellevik

import android.app.Activity
import com.lorranex.turnover.pay.base.IPayCallback
import com.lorranex.turnover.pay.base.bean.PayCallBackBean
import com.lorranex.turnover.pay.base.bean.PurchaseInfo
import com.lorranex.turnover.pay.base.bean.PurchaseStatus
import logging.Logger
import paymethod.PayCallbackAdapter
import paymethod.PayMethodBase

/**
 * Cashier (Tellevik) pay: the order is handed to the cashier, whose answer comes back through
 * onWxPayResult (Turnover.onTellevikPayResult); code 0 is paid, any other code is not.
 */
class TellevikPayMethod : PayMethodBase() {
    private var pending: IPayCallback<PurchaseInfo>? = null

    override fun requestPay(
        activity: Activity?, orderId: Long, productId: String?, payUrl: String?, bEncrypt: Boolean,
        payKey: String?, aliPayKey: String?, callback: IPayCallback<PurchaseInfo>?
    ) {
        Logger.i("Revenue.TellevikPay", "requestPay orderId=$payKey productId=$productId")
        val cb = PayCallbackAdapter(callback, productId ?: "", payUrl ?: "", payKey ?: "")
        pending = cb
        cb.onPayStart()
        cb.onPayStatus(PurchaseStatus.PAY_START, null)
    }

    override fun onWxPayResult(code: Int, result: String?) {
        val cb = pending ?: return
        pending = null
        Logger.i("Revenue.TellevikPay", "onWxPayResult code=$code result=$result")
        if (code == 0) {
            cb.onSuccess(PurchaseInfo(result, null), null)
        } else {
            cb.onFail(code, result ?: "", PayCallBackBean(purchaseStatus = PurchaseStatus.PAY_FAIL, resultCode = code))
        }
    }
}
