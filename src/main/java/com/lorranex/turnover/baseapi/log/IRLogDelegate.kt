package com.lorranex.turnover.baseapi.log

/** Where the turnover SDK's log lines go. */
interface IRLogDelegate {
    fun debug(tag: String, msg: String)
    fun info(tag: String, msg: String)
    fun warn(tag: String, msg: String)
    fun error(tag: String, msg: String, t: Throwable?)
}
