package com.dorvarex.girgir.im.event

import tv.athena.core.sly.SlyMessage

/** operatorUid hid (or showed) their online status from relativeUid. */
data class InvisibleChangeEvent(val operatorUid: Long, val relativeUid: Long) : SlyMessage
