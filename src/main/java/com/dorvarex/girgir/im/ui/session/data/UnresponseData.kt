package com.dorvarex.girgir.im.ui.session.data

/** The entry of sessions not replied to in time; it is offered to female users only. */
data class UnresponseData(val isFemale: Boolean)
