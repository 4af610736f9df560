/*
 * Posts two system-notice messages, in a fixed order, into the conversation keyed by the
 * receiver's id, through the data source's msgCallback.
 */
package com.dorvarex.girgir.im.data.remote

import com.dorvarex.girgir.commonresource.util.ResourceUtil
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.SystemMsgInfo
import com.syroren.im.Error
import com.syroren.im.model.chat.Message

fun IMRemoteDataSource.processErrorStrangerLimit(
    message: Message,
    err: Error?,
) {
    msgCallback.onNewMsg(
        Msg(message.receiver.id)
            .also {
                // Error code 30001 picks the _3 limit text; any other code, or a null error, gives
                // the plain limit text.
                it.systemMsgInfo = SystemMsgInfo(
                    ResourceUtil.getString(
                        if (err?.code == 30001) R.string.im_stranger_messages_limit_3
                        else R.string.im_stranger_messages_limit
                    )
                )
            }
    )
    // This second notice, about sending a gift, is posted after the first every time, whatever the
    // error code.
    msgCallback.onNewMsg(
        Msg(message.receiver.id).also {
            it.systemMsgInfo = SystemMsgInfo(ResourceUtil.getString(R.string.im_stranger_messages_limit_sendgift_3))
        }
    )
}
