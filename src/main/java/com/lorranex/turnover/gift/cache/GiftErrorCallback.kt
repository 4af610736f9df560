package com.lorranex.turnover.gift.cache

import com.lorranex.turnover.gift.IGiftCallback
import com.lorranex.turnover.protocol.IFail
import protocolresult.FailResult

/** Hands a failed gift-list request to the gift callback, with the failure's code and reason. */
internal class GiftErrorCallback(private val callback: IGiftCallback<*>?) : IFail {
    override fun onFail(failResult: FailResult, ex: Exception?) {
        RevenueLog.Logger.info("Revenue.GiftCacheManager", "request fail $failResult")
        callback?.onFail(failResult.code, failResult.message ?: "")
    }
}
