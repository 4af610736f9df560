package event

import tv.athena.core.sly.SlyMessage

/** Posted when the server signs the user out, after the local logout. */
class KickOutEvent(val userId: Long, val resultCode: Int, val description: String) : SlyMessage
