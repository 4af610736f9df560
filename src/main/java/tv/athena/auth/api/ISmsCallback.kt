package tv.athena.auth.api

/**
 * Not an IBaseCallback, because results carry a requestId rather than an Account. Its methods
 * match IAuthCallBack's, with non-null resDesc.
 */
interface ISmsCallback {

    /**
     * Request success.
     * @param requestId the request Process Id.
     */
    fun onSuccess(requestId: Int)

    /**
     * need To Captcha Verify
     * @param requestId the request Process Id.
     * @param codeType the result type
     * @param resDesc the description
     * @param nextStep the next step : Captcha
     */
    fun onNext(requestId: Int, codeType: Int, resDesc: String, nextStep: NextStep)

    /**
     * Request failed.
     * @param requestId the request Process Id.
     * @param codeType the result type
     * @param resCode the result code
     * @param resDesc the description
     */
    fun onFail(requestId: Int, codeType: Int, resCode: Int, resDesc: String)
}
