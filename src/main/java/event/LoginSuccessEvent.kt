package event

import tv.athena.core.sly.SlyMessage

/** Posted once a login finishes, with the signed-in user's ids. */
class LoginSuccessEvent(val uid: Long, val uno: Long = 0L) : SlyMessage
