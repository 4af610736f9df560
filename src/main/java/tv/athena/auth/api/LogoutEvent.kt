package tv.athena.auth.api

/** Another name of the auth event (event.LogoutEvent). */
typealias LogoutEvent = event.LogoutEvent
