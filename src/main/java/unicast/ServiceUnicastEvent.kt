package unicast

/** A unicast the server pushed to this user (service, function, body). */
typealias ServiceUnicastEvent = tv.athena.service.api.event.ServiceUnicastEvent
