package tv.athena.auth.api

/**
 * resDesc may be null here, unlike in ISmsCallback and IAuthCallBack.
 */
public interface IPasswordLoginCallback : IBaseCallback {

    /**
     * need To SMS Verify
     * @param requestId the request Process Id.
     * @param codeType the result type
     * @param resDesc the description
     * @param nextStep the next step
     */
    fun onNext(requestId: Int, codeType: Int, resDesc: String?, nextStep: NextStep)
}
