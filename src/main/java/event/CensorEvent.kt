package event

import tv.athena.core.sly.SlyMessage

/** Posted when the server's content check rejects a message. */
class CensorEvent : SlyMessage
