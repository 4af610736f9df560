/*
 * Logs a user in with an account and password through AuthCore, and turns its callback into an
 * Account or a failure result. startLogin first records the login info under
 * ThirdPartyProduct.MOBILE with the account. It then starts the password login with extMap, and
 * the outcome arrives later through the anonymous IPasswordLoginCallback. On success the YYInfo
 * fields are copied into an Account that is passed to bindToService. On failure an AuthFailResult
 * is built and given to notifyLoginFailed.
 */
package auth.login

import com.dorvarex.girgir.framework.auth.Auth
import com.dorvarex.girgir.framework.auth.AuthFailResult
import com.dorvarex.girgir.framework.auth.IAuthListener
import auth.Account
import com.yy.platform.loginlite.AuthCore
import com.yy.platform.loginlite.IPasswordLoginCallback
import com.yy.platform.loginlite.NextVerify
import com.yy.platform.loginlite.YYInfo
import tv.athena.thirdparty.api.ThirdPartyProduct

class PasswordLoginProxy(
        val account: String,
        val password: String,
        val extMap: Map<String, String>?,
        listener: IAuthListener?,
        needInterceptor: Boolean
) : LoginProxy(listener, needInterceptor) {

    override fun getLoginWay() = 4

    override val logTag = "PasswordLoginProxy"


    override fun startLogin(): Boolean {
        Auth.prepareLoginInfo(ThirdPartyProduct.MOBILE, account, "")
        AuthCore.getInstance().passwordLoginWithExt(account, password, "", false, true,
                object : IPasswordLoginCallback {
                    override fun onSuccess(requestId: Int, info: YYInfo?) {
                        logInfo("onSuccess:${info?.mUid},uno=${info?.mUno}")
                        bindToService(
                                Account.Builder().apply {
                                    // Each missing field has a fallback, so a null info still
                                    // yields an Account with userId 0, isNewUser false, an empty
                                    // mobileMask and uno 0.
                                    userId = info?.mUid ?: 0L
                                    isNewUser = info?.mIsNewUser ?: false
                                    mobileMask = info?.mobileMask ?: ""
                                    uno = info?.mUno ?: 0L
                                }.build(),
                                false
                        )
                    }

                    override fun onFail(requestId: Int, codeType: Int, resCode: Int, descption: String?) {
                        logError("onFail: codeType=$codeType, resCode=$resCode")
                        // fromCode maps codeType to a FailType, resCode is kept as the numeric
                        // code, and a null description becomes an empty string.
                        val result = AuthFailResult(AuthFailResult.fromCode(codeType), resCode, descption ?: "", "")
                        notifyLoginFailed(result)
                    }

                    // This step only logs, and no further verification is started from here.
                    override fun onNext(requestId: Int, resultCode: Int, message: String?, nextVerify: NextVerify?) {
                        logInfo("loginWithPassword onNext nextVerify.")
                    }
                }, extMap)
        // true only means the request was issued, because the login result comes later through the
        // callback.
        return true
    }

}
