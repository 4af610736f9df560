/*
 * Binding and unbinding the user on the service channel report through these callbacks, and
 * ITokenProvider supplies the token for a uid.
 */
package tv.athena.service.api

class BindResponse(
    val context: String,
    val resultCode: Int,
    val description: String,
    val headers: Map<String, String>
)

interface IBindCallback {
    fun onBindSuccess(response: BindResponse)

    fun onBindFail(errorCode: ServiceFailResult, ex: Exception?)

    fun onKickOut(userId: Long, resultCode: Int, description: String)
}

interface IUnbindCallback {
    fun onBindSuccess(context: String, resultCode: Int, descption: String)

    fun onBindFail(errorCode: ServiceFailResult, ex: Exception?)
}

interface ITokenProvider {
    /**
     * ServiceBinder turns the returned string into bytes for the channel's bind.
     */
    fun getToken(uid: Long): String
}
