package com.dorvarex.girgir.login.event

import tv.athena.core.sly.SlyMessage

/** The user agreed to the EULA shown for action. */
class EulaAgreeMessage(val action: String?) : SlyMessage
