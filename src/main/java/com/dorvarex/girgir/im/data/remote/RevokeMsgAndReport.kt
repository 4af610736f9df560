/*
 * Builds an SDK Message for an existing Msg, marks it Archived and asks ChatService to revoke it.
 * A RevokeCompletion routes the result back to the caller's callbacks.
 */
package com.dorvarex.girgir.im.data.remote

import com.dorvarex.girgir.im.data.entity.Msg
import com.syroren.im.Error
import com.syroren.im.HMR
import com.syroren.im.model.chat.Message
import com.syroren.im.model.chat.states.Archived
import com.syroren.im.model.chat.store.MessageStoreStrategy
import com.syroren.im.service.ChatService
import auth.IdGenerator
import chat.ChatRoomMember

internal suspend fun Msg.revokeMsgAndReport(
    source: IMRemoteDataSource,
    sucessCallback: ((msg: Msg) -> Unit)?,
    failCallback: ((err: Error, msg: Msg) -> Unit)?
) {
    val message = Message().also {
        it.receiver = ChatRoomMember(recieveUid)
        // The sender id comes from IdGenerator.nextId(), not from the Msg.
        it.sender = ChatRoomMember(IdGenerator.nextId())
        it.storeStrategy = MessageStoreStrategy()
        // The uuid is copied from this Msg, so the revoke request carries the same uuid as the
        // local message.
        it.uuid = uuid
    }
    // convertMsgToMessage may return null; the safe calls then skip both the Archived state and
    // the revoke, and neither callback fires.
    val revokedMessage = MsgConvert.convertMsgToMessage(message, this, 0, true)?.also {
        it.state = Archived()
    }
    revokedMessage?.apply {
        // The completion gets this@revokeMsgAndReport, the Msg rather than the converted Message,
        // so callbacks receive the app-level object.
        HMR.getService(ChatService::class.java).revoke(
            this, RevokeCompletion(
                source,
                sucessCallback,
                this@revokeMsgAndReport,
                failCallback
            )
        )
    }
}
