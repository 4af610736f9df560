/*
 * Receives a bind's outcome: success, failure with optional exception, or kick-out.
 */
package tv.athena.auth.impl.service

interface AuthBindCallback {
    fun onBindSuccess(result: AuthBindResult)

    fun onBindFail(failure: AuthFailWrapper, exception: java.lang.Exception?)

    fun onKickOut(userId: Long, resultCode: Int, description: String)
}
