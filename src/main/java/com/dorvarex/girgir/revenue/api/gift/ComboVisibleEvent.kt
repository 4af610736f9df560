package com.dorvarex.girgir.revenue.api.gift

/** The combo send button is shown or hidden. */
data class ComboVisibleEvent(val visible: Boolean)
