package com.dorvarex.girgir.im.event

/** Sent when an IM message to [targetUid] was sent; [imBizType] is the kind of message. */
data class IMSendMsgSuccessEvent(val targetUid: Long, val imBizType: Int)
