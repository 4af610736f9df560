/*
 * Posts a system message to the receiver's conversation that shows the error description in
 * brackets; a null error gives the text [null].
 */
package com.dorvarex.girgir.im.data.remote

import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.SystemMsgInfo
import com.syroren.im.model.chat.Message

private suspend fun IMRemoteDataSource.sendErrorNotice(
    it: Message,
    errCallback: com.syroren.im.Error?
) {
    msgCallback.onNewMsg(Msg(it.receiver.id).apply {
        systemMsgInfo = SystemMsgInfo("[${errCallback?.desc}]")
    })
}
