/*
 * A queued status change for a batch of messages; the first message's status change picks the
 * handler.
 */
package com.dorvarex.girgir.im.data.task

import com.dorvarex.girgir.im.data.IMDataRepository
import com.dorvarex.girgir.im.data.entity.Msg

/**
 * 消息状态变化（已读、撤回）：isRemote 时发给对方，否则应用对方发来的变化
 */
class RoomMsgStatusTask(val isRemote: Boolean, val msgs: MutableList<Msg>) : RoomBaseTask() {

    /**
     * Only the first message decides. A change type of 2 goes to withdraw, a positive last-message
     * timestamp goes to a multi-read, and anything else goes to a single read. An empty list also
     * ends as a single read.
     */
    override suspend fun doAction() {
        val change = msgs.firstOrNull()?.getStatusChange()
        when {
            change?.changeType == CHANGE_WITHDRAW -> IMDataRepository.changeSingleMsgStatusWithdraw(this)
            (change?.changeLastMsgTimeStamp ?: 0L) > 0L -> IMDataRepository.changeMutilMsgStatusRead(this)
            else -> IMDataRepository.changeSingleMsgStatusRead(this)
        }
    }

    override fun toString() = "RoomMsgStatusTask(isRemote=$isRemote, size=${msgs.size})"

    companion object {
        const val CHANGE_WITHDRAW = 2
    }
}
