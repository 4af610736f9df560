package com.dorvarex.girgir.login.event

import tv.athena.core.sly.SlyMessage

/** The user declined the EULA shown for action. */
class EulaDeclineMessage(val action: String?) : SlyMessage
