package com.dorvarex.girgir.service.event

/** The RPC service's name for a change of the channel's state. */
typealias ServiceStatusEvent = event.ResourceHelper
