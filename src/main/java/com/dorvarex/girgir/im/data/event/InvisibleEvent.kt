package com.dorvarex.girgir.im.data.event

import tv.athena.core.sly.SlyMessage

/** The online status of invisibleUid towards the signed-in user changed. */
data class InvisibleEvent(val invisibleUid: Long) : SlyMessage
