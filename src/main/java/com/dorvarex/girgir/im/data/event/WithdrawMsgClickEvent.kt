package com.dorvarex.girgir.im.data.event

import tv.athena.core.sly.SlyMessage

/** A tap on "edit again" of a withdrawn message: its text goes back into the input. */
class WithdrawMsgClickEvent(val content: String) : SlyMessage
