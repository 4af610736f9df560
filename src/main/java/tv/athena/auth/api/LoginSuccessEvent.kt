package tv.athena.auth.api

/** Another name of the auth event (event.LoginSuccessEvent). */
typealias LoginSuccessEvent = event.LoginSuccessEvent
