package events

import tv.athena.core.sly.SlyMessage

/** The dynamic [dynamicId] was deleted; lists drop it. */
data class DynamicDeleteEvent(val dynamicId: Long) : SlyMessage
