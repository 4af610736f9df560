package com.lorranex.turnover.pay.base;

import android.app.Activity;

import com.lorranex.turnover.pay.base.bean.ProductInfo;
import com.lorranex.turnover.pay.base.bean.PurchaseInfo;

/** A pay channel (Alipay, WeChat pay, Tellevik): it takes an order's pay URL and reports the result. */
public interface IPayMethod {
    void requestPay(Activity activity, long orderId, ProductInfo info, String payUrl, boolean bEncrypt,
                    String payKey, String aliPayKey, IPayCallback<PurchaseInfo> callback);

    void requestPay(Activity activity, long orderId, String productId, String payUrl, boolean bEncrypt,
                    String payKey, String aliPayKey, IPayCallback<PurchaseInfo> callback);

    void requestPay(Activity activity, long orderId, String payUrl, String payKey, IPayCallback<PurchaseInfo> callback);

    boolean isSupported(Activity act);

    /** The result the WeChat (or cashier) pay page answered for the last requestPay: code 0 is paid. */
    default void onWxPayResult(int code, String result) {
    }

    /** Codes a channel fails with; the same codes PayStatus reads. */
    enum Status {
        PAY_FAIL(-1, "pay fail"),
        PAY_CANCEL(1, "pay cancel");

        public final int code;
        public final String message;

        Status(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }
}
