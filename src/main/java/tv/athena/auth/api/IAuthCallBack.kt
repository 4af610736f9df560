/*
 * Reports an auth request's success, required next step or failure, by requestId.
 */
package tv.athena.auth.api

interface IAuthCallBack {
    fun onSuccess(requestId: Int)
    fun onNext(requestId: Int, codeType: Int, resDesc: String, nextStep: NextStep)
    fun onFail(requestId: Int, codeType: Int, resCode: Int, resDesc: String)
}
