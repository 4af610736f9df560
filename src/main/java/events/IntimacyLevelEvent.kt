package events

import tv.athena.core.sly.SlyMessage

/** Asks the chat to show the intimacy level. */
class IntimacyLevelEvent() : SlyMessage
