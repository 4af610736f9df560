package com.lorranex.turnover.pay.base;

import com.lorranex.turnover.pay.base.bean.PayCallBackBean;
import com.lorranex.turnover.pay.base.bean.PurchaseStatus;

/** Result of one pay request: start, each status step, then success or failure. */
public interface IPayCallback<T> {
    void onSuccess(T result, PayCallBackBean payCallBackBean);

    void onFail(int code, String failReason, PayCallBackBean payCallBackBean);

    void onPayStart();

    void onPayStatus(PurchaseStatus status, PayCallBackBean payCallBackBean);
}
