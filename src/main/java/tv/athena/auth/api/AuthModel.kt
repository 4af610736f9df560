package tv.athena.auth.api

import auth.UserSession

/** Another name of the signed-in user for the athena modules (see AuthManager). */
object AuthModel {
    @JvmStatic
    fun getUid(): Long = UserSession.getUid()

    @JvmStatic
    fun getMyUid(): Long = getUid()

    @JvmStatic
    fun isUserLogin(): Boolean = UserSession.isLoggedIn()
}
