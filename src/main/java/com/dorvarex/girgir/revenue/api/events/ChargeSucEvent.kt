package com.dorvarex.girgir.revenue.api.events

/** Sent when a charge has succeeded. */
class ChargeSucEvent
