package user

/** The signed-in user's session under the name its callers use. */
typealias UserUtils = auth.UserSession
