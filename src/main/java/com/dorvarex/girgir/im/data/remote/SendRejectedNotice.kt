/*
 * Posts a system message to the receiver's conversation through msgCallback.onNewMsg, with the
 * localized im_rejected_messages string in square brackets as its text.
 */
package com.dorvarex.girgir.im.data.remote

import com.dorvarex.girgir.commonresource.util.ResourceUtil
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.SystemMsgInfo
import com.syroren.im.model.chat.Message

private suspend fun IMRemoteDataSource.sendRejectedNotice(it: Message) {
    msgCallback.onNewMsg(Msg(it.receiver.id).apply {
        systemMsgInfo = SystemMsgInfo("[" + ResourceUtil.getString(R.string.im_rejected_messages) + "]")
    })
}
