package event

import tv.athena.core.sly.SlyMessage

/** Posted after the group's profile is edited. */
class GroupEditEvent(val groupId: String) : SlyMessage
