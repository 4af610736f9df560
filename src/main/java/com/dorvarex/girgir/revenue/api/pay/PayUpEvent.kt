package com.dorvarex.girgir.revenue.api.pay

/** Asks the main screen to lead the user to a room after a pay upgrade. */
class PayUpEvent
