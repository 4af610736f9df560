package tv.athena.auth.api

import auth.UserSession

/**
 * The signed-in user as the athena modules (rooms, live) ask for it, read from the app's account
 * holder (auth.UserSession); 0 when nobody is signed in.
 */
object AuthManager {
    @JvmStatic
    fun getUid(): Long = UserSession.getUid()

    @JvmStatic
    fun getMyUid(): Long = getUid()

    @JvmStatic
    fun getUserId(): Long = getUid()

    @JvmStatic
    fun getUId(): Long = getUid()

    @get:JvmName("uidValue")
    val uid: Long
        get() = getUid()

    @JvmStatic
    fun isLoggedIn(): Boolean = UserSession.isLoggedIn()

    /** The id a room knows this client by: the signed-in user's, 0 for a guest. */
    @JvmStatic
    fun getAnonymousUid(): Long = getUid()
}
