package push

/** Another name of a group broadcast (event.RevenueBroadcastEvent). */
typealias RevenueBroadcastEvent = event.RevenueBroadcastEvent
