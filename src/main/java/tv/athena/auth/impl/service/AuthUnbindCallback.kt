/*
 * Receives an unbind's outcome: success details or a wrapped failure.
 */
package tv.athena.auth.impl.service

interface AuthUnbindCallback {
    fun onBindSuccess(context: String, resultCode: Int, descption: String)

    fun onBindFail(failure: AuthFailWrapper, exception: java.lang.Exception?)
}
