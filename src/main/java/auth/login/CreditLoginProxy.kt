/*
 * Logs in with a stored credential for the given uid through the AuthCore credit login, and uses
 * the overload that takes an explicit credit string only when one was supplied. The callback turns
 * SDK failures into an AuthFailResult. On success it either refreshes the current account, when
 * the returned uid matches it, or builds a new Account, and then passes it to the base class's
 * bindToService. Because startLogin returns true, the base login() arms the 30-second timeout, and
 * notifyLoginFailed or bindToService later cancel it.
 */
package auth.login

import auth.Account
import auth.IdGenerator
import app.log.LogUtil
import com.dorvarex.girgir.framework.auth.AuthFailResult
import com.dorvarex.girgir.framework.auth.IAuthListener
import com.yy.platform.loginlite.AuthCore
import com.yy.platform.loginlite.ICreditLoginCallback
import com.yy.platform.loginlite.NextVerify
import com.yy.platform.loginlite.YYInfo

/**
 * desc   : 使用凭证登录
 */
internal class CreditLoginProxy(
    private val uid: Long,
    listener: IAuthListener?,
    private val credit: String? = null,
) : LoginProxy(listener, false) {

    /**
     * Fixed login-way value; checkLoginWay compares it with Auth.loginType when the config check
     * is enabled.
     */
    override fun getLoginWay(): Int {
        return 1
    }

    override val logTag: String
        get() = "CreditLoginProxy"

    override fun startLogin(): Boolean {
        val cb = object : ICreditLoginCallback {
            override fun onFail(
                status: Int,
                codeType: Int,
                resCode: Int,
                descption: String
            ) {
                logError("onFail: codeType=$codeType, resCode=$resCode")
                // The SDK codeType is mapped to a fail type, resCode and the description pass
                // through unchanged, and the last field is left empty.
                val result = AuthFailResult(
                    AuthFailResult.fromCode(codeType),
                    resCode,
                    descption,
                    ""
                )
                notifyLoginFailed(result)
            }

            override fun onSuccess(status: Int, info: YYInfo?) {
                logInfo("onSuccess:${info?.mUid},uno=${info?.mUno}")
                val currentAccount = IdGenerator.currentAccount()
                // The listener hears of the credit success before binding, so this fires even if
                // the login-way check or the bind later fails.
                listener?.onUdbCreditLoginSuccess()
                // A match needs a non-null info and an equal uid. For example, with current userId
                // 42 and info.mUid 42, the current account is reused and its other fields are
                // kept.
                val hasAccount = info != null && info.mUid == currentAccount.userId

                if (hasAccount) {
                    currentAccount.mobileMask = info?.mobileMask ?: ""
                    // hasAccount already implies that info is non-null here.
                    currentAccount.uno = info!!.mUno
                    bindToService(currentAccount, true)
                } else {
                    // With a null info this builds an account with userId 0, not a new user, an
                    // empty mask and uno 0.
                    val builder = Account.Builder()
                    builder.userId = info?.mUid ?: 0
                    builder.isNewUser = info?.mIsNewUser ?: false
                    builder.mobileMask = info?.mobileMask ?: ""
                    builder.uno = info?.mUno ?: 0
                    bindToService(builder.build(), true)
                }
            }

            // Only logs, so nothing ends the attempt here and the pending timeout from login()
            // stays armed.
            override fun onNext(status: Int, verify: NextVerify?) {
                LogUtil.info(logTag, "CreditLoginCallback onNext nextVerify.")
            }
        }
        if (credit == null) {
            AuthCore.getInstance().creditLogin(uid, cb)
        } else {
            AuthCore.getInstance().creditLogin(uid, credit, cb)
        }
        // Returning true makes the base login() start the timeout.
        return true
    }
}
