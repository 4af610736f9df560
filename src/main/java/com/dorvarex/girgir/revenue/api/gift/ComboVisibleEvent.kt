package com.dorvarex.girgir.revenue.api.gift

import tv.athena.core.sly.SlyMessage

/** The combo send button is shown or hidden. */
data class ComboVisibleEvent(val visible: Boolean) : SlyMessage
