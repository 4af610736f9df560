package com.lorranex.turnover.protocol

import protocolresult.FailResult

/** Failure half of a turnover protocol request; the exception may be null. */
interface IFail {
    fun onFail(failResult: FailResult, ex: Exception?)
}
