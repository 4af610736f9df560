package tv.athena.auth.api

import auth.UserSession

/** The signed-in user's id under the name the room components call (0 when signed out). */
object ua26b {
    @JvmStatic
    fun 誊(): Long = UserSession.getUid()
}
