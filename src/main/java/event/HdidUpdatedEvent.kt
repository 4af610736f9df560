package event

import tv.athena.core.sly.SlyMessage

/** Posted once the device id (hdid) is known, after privacy consent. */
class HdidUpdatedEvent : SlyMessage
