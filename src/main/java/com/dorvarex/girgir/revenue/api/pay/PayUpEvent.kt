package com.dorvarex.girgir.revenue.api.pay

import tv.athena.core.sly.SlyMessage

/** Asks the main screen to lead the user to a room after a pay upgrade. */
class PayUpEvent : SlyMessage
