package auth

/** Another name of the signed-in account holder. */
typealias AuthModel = UserSession
