/*
 * Deprecated listener that adds a callback for the next verification step.
 */
package tv.athena.auth.api

@Deprecated(message = "use new interface")
interface IAuthWithVerifyListener : IAuthListener {
    fun onLoginNextVerify(nextStep: NextStep)
}
