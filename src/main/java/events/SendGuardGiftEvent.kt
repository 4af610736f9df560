package events

import tv.athena.core.sly.SlyMessage

/** Send the guard gift giftId, num times, to uidList. */
class SendGuardGiftEvent(val giftId: Int, val num: Int, val uidList: List<Long>?) : SlyMessage
