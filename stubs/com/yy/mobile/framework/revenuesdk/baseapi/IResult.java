// Stand-in for the revenue SDK (com.yy.mobile.framework.revenuesdk): the answer of a revenue SDK call.
package com.yy.mobile.framework.revenuesdk.baseapi;

import com.lorranex.turnover.pay.base.bean.PayCallBackBean;

/** Java, as the SDK's own: its callers take the reason and result as nullable or not. */
public interface IResult<T> {
    void onSuccess(T result, PayCallBackBean payCallBackBean);

    void onFail(int code, String failReason, PayCallBackBean payCallBackBean);
}
