package event

import tv.athena.core.sly.SlyMessage

/** Posted when an application to join the group goes through. */
class ApplyJoinSuccessEvent(val groupId: String) : SlyMessage
