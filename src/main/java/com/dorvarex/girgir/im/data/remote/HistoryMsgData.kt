/*
 * Holds one history message from the server's JSON: id, sender, time, extension and body.
 */
package com.dorvarex.girgir.im.data.remote

/**
 * 一条漫游历史消息（服务端 JSON）
 */
class HistoryMsgData {
    var uuid: String = ""
    var from_id: Long = 0L
    var timestamp: Long = 0L
    var extension: String = ""
    var content: HistoryMsgContent? = null
}
