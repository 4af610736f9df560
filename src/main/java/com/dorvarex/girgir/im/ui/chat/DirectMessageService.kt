package com.dorvarex.girgir.im.ui.chat

/** Direct-message statistics (page views of notices). */
interface DirectMessageService {
    fun sxPosHiidoPV(eventId: String, key: String)
}
