package loginevent

/** Another name of the auth event (event.LogoutEvent). */
typealias LogoutEvent = event.LogoutEvent
