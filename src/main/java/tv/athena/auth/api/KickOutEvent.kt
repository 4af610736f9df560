package tv.athena.auth.api

/** Another name of the auth event (event.KickOutEvent). */
typealias KickOutEvent = event.KickOutEvent
