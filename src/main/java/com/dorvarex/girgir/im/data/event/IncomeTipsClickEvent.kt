package com.dorvarex.girgir.im.data.event

import tv.athena.core.sly.SlyMessage

/** A tap on a chat income tip. */
class IncomeTipsClickEvent(val recordId: Long, val senderUid: Long, val insertTime: Long, val coinNum: Long) : SlyMessage
