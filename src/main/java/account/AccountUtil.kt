package account

/** Another name of the signed-in account holder (auth.UserSession). */
typealias AccountUtil = auth.UserSession
