/*
 * Requests an SMS verification code for a phone number and does not complete a login itself.
 * startLogin records the login info, formats countryCode and phoneNum with formatPhoneNumber, and
 * calls AuthCore.getSms with dynCode. Both outcomes go to listener.onRequestVerificationCodeRes,
 * not to the bindToService or notifyLoginFailed path.
 */
package auth.login

import com.dorvarex.girgir.framework.auth.Auth
import com.dorvarex.girgir.framework.auth.AuthFailResult
import com.dorvarex.girgir.framework.auth.IAuthListener
import com.yy.platform.loginlite.AuthCore
import com.yy.platform.loginlite.IGetCodeCallback
import com.yy.platform.loginlite.NextVerify
import tv.athena.thirdparty.api.ThirdPartyProduct

class SmsCodeProxy(
    val countryCode: Int,
    val phoneNum: String,
    val dynCode: String,
    listener: IAuthListener?
) : LoginProxy(listener) {

    override fun getLoginWay() = 3

    override val logTag = "SmsCodeProxy"

    override fun startLogin(): Boolean {
        logInfo("requestSmsCode countryCode:$countryCode phoneNum: ${phoneNum}")
        Auth.prepareLoginInfo(ThirdPartyProduct.MOBILE, phoneNum, "")
        AuthCore.getInstance().getSms(formatPhoneNumber(countryCode, phoneNum), "0", "4", dynCode, object : IGetCodeCallback {
            override fun onSuccess(requestId: Int) {
                // Only the success branch stops the login timeout; the failure branch reports
                // without calling stopLoginTimeout.
                stopLoginTimeout()
                // A sent code is reported as FailType.SUCCESS with code 0 and empty strings.
                listener?.onRequestVerificationCodeRes(AuthFailResult(AuthFailResult.FailType.SUCCESS, 0, "", ""))
            }

            override fun onFail(requestId: Int, codeType: Int, resCode: Int, descr: String) {
                logError("onFail: codeType=$codeType, resCode=$resCode")
                val result = AuthFailResult(AuthFailResult.fromCode(codeType), resCode, descr, "")
                listener?.onRequestVerificationCodeRes(result)
            }

            override fun onNext(requestId: Int, resultCode: Int, message: String?, nextVerify: NextVerify?) {
                logInfo("requestSmsCode onNext nextVerify.")
            }

        })
        // true is returned as soon as getSms is called, and the outcome arrives later through the
        // callback.
        return true
    }
}
