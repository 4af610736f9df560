package com.lorranex.turnover.protocol

import protocolresult.ProtocolResponse

/** Success half of a turnover protocol request. */
interface ISuccess<out T> {
    fun onSuccess(response: ProtocolResponse<@UnsafeVariance T>)
}
