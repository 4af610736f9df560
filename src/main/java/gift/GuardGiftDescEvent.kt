package gift

import tv.athena.core.sly.SlyMessage

/** A tap on the guard gift description in the chat with uid. */
class GuardGiftDescEvent(val uid: Long) : SlyMessage
