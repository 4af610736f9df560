package com.lorranex.turnover.protocol

import protocolresult.ProtocolResponse

/** Success half of a turnover protocol request. */
interface ISuccess<T> {
    fun onSuccess(response: ProtocolResponse<T>)
}
