package com.dorvarex.girgir.im.event

import tv.athena.core.sly.SlyMessage

/** A tap on a sweet kiss message. */
class SweetKissMsgClickEvent(val msgUuid: String = "") : SlyMessage
