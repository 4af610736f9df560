package profileevent

import tv.athena.core.sly.SlyMessage

/** Posted when an item of [uid]'s profile (avatar, photo wall, texts) changed, e.g. after its audit. */
class CivilizationHolder(val uid: Long) : SlyMessage
