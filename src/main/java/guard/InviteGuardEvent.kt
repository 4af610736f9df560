package guard

import tv.athena.core.sly.SlyMessage

/** A tap on "invite to guard". */
class InviteGuardEvent() : SlyMessage
