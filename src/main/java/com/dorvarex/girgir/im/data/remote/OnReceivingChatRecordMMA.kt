/*
 * Expands a received chat-record message into separate chat messages. It stops if the sender's
 * session shows that messages were already sent, or if the record has fewer than three lines.
 * Otherwise each line from the third-to-last back to the first that splits into exactly two ':'
 * parts goes to msgCallback.onNewMsg.
 */
package com.dorvarex.girgir.im.data.remote

import log.LogUtil
import com.dorvarex.girgir.im.data.IMDataRepository
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.TextInfo

private suspend fun IMRemoteDataSource.onReceivingChatRecordMMA(receivedMsg: Msg) {
    val me = IMDataRepository.getSessionByUid(receivedMsg.senderUid)
    // A missing session counts as zero sent messages, so the expansion goes ahead.
    if (me?.sendMsgNum ?: 0 > 0) {
        LogUtil.info(
            TAG,
            "自己发送过消息，收到消息记录就不是代打招呼消息无需展开"
        )
        return
    }
    var chatRecordLastMsgTime = receivedMsg.chatRecordLastMsgTime
    val chatRecordInfo = receivedMsg.chatRecordInfo?.chatRecord
    if (chatRecordInfo.isNullOrEmpty()) {
        return
    }
    val split = chatRecordInfo.split("\n")
    val size = split.size
    if (size < 3) {
        return
    }
    // 跳过末尾两行，倒序展开每行 "发送者:内容"，插入时间依次递减
    val useLessLastPos = size - 3
    var index = useLessLastPos;
    while (index >= 0) {
        val currentLineSplit: List<String> = split[index--].split(":")
        val targetUid = receivedMsg.recieveUid
        val senderUid = receivedMsg.senderUid
        val sessionUid = receivedMsg.sessionUid
        if (currentLineSplit.size == 2) {
            // A line tagged 我 gets the receiver as its sender, while other lines keep the received
            // message's sender.
            if (currentLineSplit[0] == "我") {
                msgCallback.onNewMsg(Msg(senderUid).apply {
                    textInfo = TextInfo(currentLineSplit[1])
                    this.sessionUid = sessionUid
                    this.senderUid = targetUid
                    insertTime = --chatRecordLastMsgTime
                })
            } else {
                msgCallback.onNewMsg(Msg(targetUid).apply {
                    textInfo = TextInfo(currentLineSplit[1])
                    this.sessionUid = sessionUid
                    this.senderUid = senderUid
                    insertTime = --chatRecordLastMsgTime
                })
            }
        }
    }
}
