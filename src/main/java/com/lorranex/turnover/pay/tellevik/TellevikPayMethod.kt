package com.lorranex.turnover.pay.tellevik

import com.lorranex.turnover.pay.wxpay.WxPayMethod

/**
 * Cashier (Tellevik) pay: the order is handed to the cashier, whose answer comes back through
 * onWxPayResult (Turnover.onTellevikPayResult); code 0 is paid, any other code is not — the WeChat
 * method's flow under its own log tag.
 */
class TellevikPayMethod : WxPayMethod("Revenue.TellevikPay")
