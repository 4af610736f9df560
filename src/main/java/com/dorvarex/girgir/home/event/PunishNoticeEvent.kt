package com.dorvarex.girgir.home.event

import com.dorvarex.girgir.framework.util.DontProguardClass
import tv.athena.core.sly.SlyMessage

/**
 * Event carrying the notice text in content, posted as a SlyMessage.
 */
@DontProguardClass
data class PunishNoticeEvent(var content: String): SlyMessage
