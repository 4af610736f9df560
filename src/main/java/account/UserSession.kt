package account

/** Another name of the signed-in account holder. */
typealias UserSession = auth.UserSession
