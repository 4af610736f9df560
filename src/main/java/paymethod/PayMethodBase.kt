/*
 * Base for pay channels. It turns the two other requestPay overloads into calls to the overload
 * that takes a product id, and it reports every activity as supported.
 */
package paymethod

import android.app.Activity
import com.lorranex.turnover.pay.base.IPayCallback
import com.lorranex.turnover.pay.base.IPayMethod
import com.lorranex.turnover.pay.base.bean.ProductInfo
import com.lorranex.turnover.pay.base.bean.PurchaseInfo

/** A pay channel: the three requestPay forms come to the one with a product id. */
abstract class PayMethodBase : IPayMethod {

    override fun requestPay(
        activity: Activity?, orderId: Long, info: ProductInfo?, payUrl: String?, bEncrypt: Boolean,
        payKey: String?, aliPayKey: String?, callback: IPayCallback<PurchaseInfo>?
    ) = requestPay(activity, orderId, info?.productId, payUrl, bEncrypt, payKey, aliPayKey, callback)

    /**
     * This form has no product info, so it passes an empty product id, bEncrypt false and a null
     * aliPayKey.
     */
    override fun requestPay(
        activity: Activity?, orderId: Long, payUrl: String?, payKey: String?, callback: IPayCallback<PurchaseInfo>?
    ) = requestPay(activity, orderId, "", payUrl, false, payKey, null, callback)

    override fun isSupported(act: Activity?): Boolean = true
}
