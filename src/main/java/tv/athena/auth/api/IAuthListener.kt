/*
 * Receives login events: cancellation, success or interception with an Account, and AuthFailResult
 * failures.
 */
package tv.athena.auth.api

interface IAuthListener {
    fun onLoginCancel()
    fun onLoginSuccess(account: Account)
    fun onRequestVerificationCodeRes(result: AuthFailResult)
    fun onLoginFailed(result: AuthFailResult)
    fun onLoginInterceptor(account: Account)
}
