package tv.athena.auth.api

 /**
  * Its onNext is the same as IPasswordLoginCallback's, and resDesc may be null.
  */
 interface ISmsLoginCallback : IBaseCallback {

    /**
     * need To SMS Verify
     * @param requestId the request Process Id.
     * @param codeType the result type
     * @param resDesc the description
     * @param nextStep the next step
     */
    fun onNext(requestId: Int, codeType: Int, resDesc: String?, nextStep: NextStep)
}
