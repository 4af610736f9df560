package com.lorranex.turnover.protocol.service

/** A group subscription was accepted. */
interface ISubSuccess {
    fun onCallback(reqId: Long, ctx: String?)
}
