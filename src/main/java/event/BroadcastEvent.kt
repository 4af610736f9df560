package event

/** Another name of a server's broadcast (tv.athena.service.api.event.BroadcastEvent). */
typealias BroadcastEvent = tv.athena.service.api.event.BroadcastEvent
