/*
 * Completes a login with a phone number and a received SMS code. startLogin records the login
 * info, then calls AuthCore.smsLogin with the formatted number, smsCode and dynCode. As in the
 * password flow, success turns YYInfo into an Account that is passed to bindToService with false.
 * Failure becomes an AuthFailResult for notifyLoginFailed.
 */
package auth.login

import com.dorvarex.girgir.framework.auth.Auth
import com.dorvarex.girgir.framework.auth.AuthFailResult
import com.dorvarex.girgir.framework.auth.IAuthListener
import auth.Account
import com.yy.platform.loginlite.AuthCore
import com.yy.platform.loginlite.ISmsLoginCallback
import com.yy.platform.loginlite.NextVerify
import com.yy.platform.loginlite.YYInfo
import tv.athena.thirdparty.api.ThirdPartyProduct

class SmsLoginProxy(
        val countryCode: Int,
        val phoneNum: String,
        val smsCode: String,
        val dynCode: String,
        listener: IAuthListener?,
        needInterceptor: Boolean
) : LoginProxy(listener, needInterceptor) {

    override fun getLoginWay() = 2

    override val logTag = "SmsLoginProxy"

    override fun startLogin(): Boolean {
        Auth.prepareLoginInfo(ThirdPartyProduct.MOBILE, phoneNum, "")
        // formatPhoneNumber gets the same countryCode and phoneNum arguments as in SmsCodeProxy's
        // getSms call, so both requests use a number built the same way.
        AuthCore.getInstance().smsLogin(formatPhoneNumber(countryCode, phoneNum), smsCode, dynCode, object : ISmsLoginCallback {

            override fun onSuccess(requestId: Int, info: YYInfo?) {
                logInfo("onSuccess:${info?.mUid} ,uno=${info?.mUno}")
                bindToService(
                        Account.Builder().apply {
                            // A missing YYInfo field falls back to 0, false or an empty string;
                            // for example, a null info gives userId 0 and uno 0.
                            userId = info?.mUid ?: 0L
                            isNewUser = info?.mIsNewUser ?: false
                            mobileMask = info?.mobileMask ?: ""
                            uno = info?.mUno ?: 0L
                        }.build(),
                        false
                )
            }

            override fun onFail(requestId: Int, codeType: Int, resCode: Int, resDesc: String) {
                logError("onFail: codeType=$codeType, resCode=$resCode")
                // resDesc is declared non-null in this callback, so it is passed on without a
                // fallback.
                val result = AuthFailResult(AuthFailResult.fromCode(codeType), resCode, resDesc, "")
                notifyLoginFailed(result)
            }

            override fun onNext(requestId: Int, codeType: Int, message: String?, nextVerify: NextVerify?) {
                logInfo("smsLogin onNext:$message")
            }

        })
        // Returns true once the request is sent, and success or failure is delivered later.
        return true
    }
}
