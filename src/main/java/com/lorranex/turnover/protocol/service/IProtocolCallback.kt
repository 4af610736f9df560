package com.lorranex.turnover.protocol.service

import protocolresult.FailResult
import protocolresult.ProtocolResponse

/** What a protocol sender calls back: a fresh message to decode into, then success or failure. */
interface IProtocolCallback<T> {
    fun get(): T
    fun onProtocolSuccess(response: ProtocolResponse<T>)
    fun onProtocolFail(failResult: FailResult, e: Exception?)
}
