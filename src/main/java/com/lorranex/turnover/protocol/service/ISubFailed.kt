package com.lorranex.turnover.protocol.service

/** A group subscription was refused, with the channel's code and description. */
interface ISubFailed {
    fun onCallback(reqId: Long, code: Int, desc: String?, ctx: String?)
}
