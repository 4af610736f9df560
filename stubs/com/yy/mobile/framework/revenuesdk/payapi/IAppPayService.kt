// Stand-in for the revenue SDK (com.yy.mobile.framework.revenuesdk): its pay service, over the app's
// own turnover classes (the balance is the turnover account, the WeChat result goes to Turnover).
package com.yy.mobile.framework.revenuesdk.payapi

import com.lorranex.turnover.Turnover
import com.lorranex.turnover.protocol.IFail
import com.lorranex.turnover.protocol.ISuccess
import com.yy.mobile.framework.revenuesdk.baseapi.IResult
import com.yy.mobile.framework.revenuesdk.payapi.bean.MyBalanceInfo
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.ExchangeResult
import com.yy.mobile.framework.revenuesdk.payapi.callbackresult.MyBalanceResult
import com.yy.mobile.framework.revenuesdk.payapi.request.ExchangeCurrencyReqParams
import com.yy.mobile.framework.revenuesdk.payapi.request.QueryCurrencyReqParams
import proto.ExchangeCurrencyRequest
import proto.ExchangeCurrencyResponse
import proto.GetUserAccountRequest
import proto.GetUserAccountResponse
import protocolresult.FailResult
import protocolresult.ProtocolResponse

/**
 * Each call copies the params into a turnover request, sends it through Turnover.getService() and
 * answers the IResult with null as its last argument. An answer without a message gives an empty
 * account list, and a freezed value above 0 becomes the frozen flag 1.
 */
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

    /** Exchanges through the turnover's ExchangeCurrency; its result code 1 is a done exchange. */
    fun exchangeCurrency(params: ExchangeCurrencyReqParams, callback: IResult<ExchangeResult>) {
        val request = ExchangeCurrencyRequest().apply {
            uid = params.uid
            usedChannel = params.usedChannel
            srcCurrencyType = params.srcCurrencyType
            destCurrencyType = params.destCurrencyType
            amount = params.amount
        }
        Turnover.getService().exchangeCurrency(request, object : ISuccess<ExchangeCurrencyResponse?> {
            override fun onSuccess(response: ProtocolResponse<ExchangeCurrencyResponse?>) {
                if (response.code == 1) {
                    callback.onSuccess(ExchangeResult(response.code, response.msg), null)
                } else {
                    callback.onFail(response.code, response.msg, null)
                }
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
