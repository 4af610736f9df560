package auth

// Top-level forms of the signed-in user's id (see UserSession).

fun currentUserId(): Long = UserSession.uid

fun getUid(): Long = UserSession.uid
