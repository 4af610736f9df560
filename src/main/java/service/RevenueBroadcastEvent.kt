package service

/** Another name of a group broadcast (tv.athena.service.api.event.BroadcastEvent). */
typealias RevenueBroadcastEvent = tv.athena.service.api.event.BroadcastEvent
