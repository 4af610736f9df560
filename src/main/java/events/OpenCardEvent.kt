package events

import tv.athena.core.sly.SlyMessage

/** Asks the chat to load the other user's profile card. */
class OpenCardEvent() : SlyMessage
