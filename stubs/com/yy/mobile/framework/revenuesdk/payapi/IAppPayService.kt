// Stand-in for the revenue SDK (com.yy.mobile.framework.revenuesdk): its pay service, over the app's
// own turnover classes (the balance is the turnover account, the WeChat result goes to Turnover).
package com.yy.mobile.framework.revenuesdk.payapi

import com.lorranex.turnover.Turnover
import com.lorranex.turnover.protocol.IFail
import com.lorranex.turnover.protocol.ISuccess
import com.yy.mobile.framework.revenuesdk.baseapi.IResult
import com.yy.mobile.framework.revenuesdk.payapi.bean.MyBalanceInfo
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.MyBalanceResult
import com.yy.mobile.framework.revenuesdk.payapi.request.QueryCurrencyReqParams
import proto.GetUserAccountRequest
import proto.GetUserAccountResponse
import protocolresult.FailResult
import protocolresult.ProtocolResponse

class IAppPayService {
    fun queryMyBalance(params: QueryCurrencyReqParams, callback: IResult<MyBalanceResult>) {
        val request = GetUserAccountRequest().apply {
            uid = params.uid
            usedChannel = params.usedChannel
        }
        Turnover.getService().getUserAccount(request, object : ISuccess<GetUserAccountResponse?> {
            override fun onSuccess(response: ProtocolResponse<GetUserAccountResponse?>) {
                val accounts = response.message?.accountList.orEmpty().map {
                    MyBalanceInfo.Account(it.currencyType, it.amount, if (it.freezed > 0) 1 else 0)
                }
                callback.onSuccess(MyBalanceResult(MyBalanceInfo(accounts)), null)
            }
        }, object : IFail {
            override fun onFail(failResult: FailResult, ex: Exception?) {
                callback.onFail(failResult.code, failResult.message ?: "", null)
            }
        })
    }

    fun onWxPayResult(code: Int, msg: String?) {
        Turnover.onWxPayResult(code, msg ?: "")
    }
}
