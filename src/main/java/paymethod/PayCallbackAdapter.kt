/*
 * Wraps the caller's pay callback. Each event is passed on unchanged, except that a missing
 * PayCallBackBean is replaced by one built from payKey and payUrl. A null callback turns every
 * event into a no-op.
 */
package paymethod

import com.lorranex.turnover.pay.base.IPayCallback
import com.lorranex.turnover.pay.base.bean.PayCallBackBean
import com.lorranex.turnover.pay.base.bean.PurchaseInfo
import com.lorranex.turnover.pay.base.bean.PurchaseStatus

/**
 * Hands a pay channel's answers on to the caller's callback; where the channel gives no bean, one
 * naming the order (payKey) and the pay url is made.
 */
class PayCallbackAdapter(
    private val callback: IPayCallback<PurchaseInfo>?,
    private val productId: String,
    private val payUrl: String,
    private val payKey: String
) : IPayCallback<PurchaseInfo> {

    /**
     * The built bean puts payKey in orderId and payUrl in expand. Its status is PAY_SUCCESS,
     * PAY_FAIL, or the status reported to onPayStatus.
     */
    private fun bean(cb: PayCallBackBean?, status: PurchaseStatus?): PayCallBackBean =
        cb ?: PayCallBackBean(orderId = payKey, purchaseStatus = status, expand = payUrl)

    override fun onSuccess(result: PurchaseInfo?, payCallBackBean: PayCallBackBean?) {
        callback?.onSuccess(result, bean(payCallBackBean, PurchaseStatus.PAY_SUCCESS))
    }

    override fun onFail(code: Int, failReason: String?, payCallBackBean: PayCallBackBean?) {
        callback?.onFail(code, failReason, bean(payCallBackBean, PurchaseStatus.PAY_FAIL))
    }

    override fun onPayStart() {
        callback?.onPayStart()
    }

    override fun onPayStatus(status: PurchaseStatus, payCallBackBean: PayCallBackBean?) {
        callback?.onPayStatus(status, bean(payCallBackBean, status))
    }

    /**
     * productId is only read here.
     */
    override fun toString(): String = "PayCallbackAdapter(productId=$productId, payKey=$payKey)"
}
