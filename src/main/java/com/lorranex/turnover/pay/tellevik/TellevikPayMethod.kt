package com.lorranex.turnover.pay.tellevik

import android.app.Activity
import com.lorranex.turnover.pay.wxpay.WxPayMethod

/**
 * Cashier (Tellevik) pay: the order is handed to the cashier, whose answer comes back through
 * onWxPayResult (Turnover.onTellevikPayResult); code 0 is paid, any other code is not — the WeChat
 * method's flow under its own log tag.
 */
class TellevikPayMethod : WxPayMethod("Revenue.TellevikPay") {
    /** The cashier SDK is not in this build: the order waits for an answer that does not come. */
    override fun handOff(activity: Activity?, payUrl: String?, payKey: String?) {
    }
}
