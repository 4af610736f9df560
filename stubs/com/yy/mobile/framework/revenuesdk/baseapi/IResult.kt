// Stand-in for the revenue SDK (com.yy.mobile.framework.revenuesdk): the answer of a revenue SDK call.
package com.yy.mobile.framework.revenuesdk.baseapi

interface IResult<T> {
    fun onSuccess(result: T?, payCallBackBean: PayCallBackBean?)
    fun onFail(code: Int, failReason: String, payCallBackBean: PayCallBackBean?)
}
