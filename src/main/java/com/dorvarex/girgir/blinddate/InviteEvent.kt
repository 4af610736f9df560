package com.dorvarex.girgir.blinddate

import tv.athena.core.sly.SlyMessage

/** A seat invite in the blind-date room was acted on; action names what was done ("acceptInvite", …). */
class InviteEvent(val action: String) : SlyMessage
