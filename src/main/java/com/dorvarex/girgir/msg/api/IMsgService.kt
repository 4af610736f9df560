package com.dorvarex.girgir.msg.api

/**
 * 消息提醒
 */
interface IMsgService {
    /** Alerts the user to a message that arrived while no floating window may be shown. */
    fun notifyUser()
}
