package event

import model.DynamicEventType
import tv.athena.core.sly.SlyMessage

/** Posted by a group's dynamic panel; [count] is its item count for [DynamicEventType.countChanged]. */
class DynamicRefreshEvent(val type: DynamicEventType, val count: Int = 0) : SlyMessage
