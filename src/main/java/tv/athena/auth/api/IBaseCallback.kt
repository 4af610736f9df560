package tv.athena.auth.api

/**
 * Shared by the password and SMS login callbacks. failType and errCode in onLoginFail match
 * AuthFailResult's inputs, which resultCode derives from.
 */
interface IBaseCallback {

    /**
     * Successful login
     * @param account the success account
     */
    fun onSuccess(account: Account)

    /**
     * Bind failure
     * @param sdkResult the errorCode of bind sdk
     * @param svrResult the errorCode of bind server
     * @param description the errorDescription
     */
    fun onBindFail(sdkResult: Int, svrResult: Int, description: String)

    /**
     * Login failed
     * @param failType the authType
     * @param errCode the errorCode
     * @param descption the errorDescription
     * @param stoken the stoken for check
     */
    fun onLoginFail(failType: AuthFailResult.FailType, errCode: Int, descption: String, stoken: String)
}
