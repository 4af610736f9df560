package event

/** The channel's names for a broadcast from the server. */
typealias BroadcastEvent = tv.athena.service.api.event.BroadcastEvent

typealias RevenueBroadcastEvent = tv.athena.service.api.event.BroadcastEvent
