package event

/** The channel's name for a message the server pushed to this user. */
typealias PushMessage = tv.athena.service.api.Svc.ServiceSimpleProtocolInfo
