package event

import tv.athena.core.sly.SlyMessage

/** Posted when the user logs out. */
class LogoutEvent : SlyMessage
