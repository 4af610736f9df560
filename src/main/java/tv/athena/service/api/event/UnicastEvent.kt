package tv.athena.service.api.event

/** Names the callers use for a message the server pushed to this user. */
typealias UnicastEvent = tv.athena.service.api.Svc.ServiceSimpleProtocolInfo

typealias ServiceUnicastEvent = tv.athena.service.api.Svc.ServiceSimpleProtocolInfo

typealias ServiceEvent = tv.athena.service.api.Svc.ServiceSimpleProtocolInfo

/** A user's application for a seat, pushed to the room's host. */
typealias ApplyLiveInterConnectEvent = tv.athena.service.api.Svc.ServiceSimpleProtocolInfo
