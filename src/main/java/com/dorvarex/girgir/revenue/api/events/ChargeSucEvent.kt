package com.dorvarex.girgir.revenue.api.events

import tv.athena.core.sly.SlyMessage

/** Sent when a charge has succeeded. */
class ChargeSucEvent : SlyMessage
