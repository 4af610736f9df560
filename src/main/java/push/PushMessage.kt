package push

/** Another name of a server's unicast (tv.athena.service.api.Svc.ServiceSimpleProtocolInfo). */
typealias PushMessage = tv.athena.service.api.Svc.ServiceSimpleProtocolInfo
