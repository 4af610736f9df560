/*
 * Applies a user's uid, uno, nickname and avatar, either as a fresh login or as an update of the
 * current user. startLogin compares uid with IdGenerator.getUid(). When they differ and
 * needInterceptor is set, it builds a new Account from the current one and calls
 * handleLoginSuccess, or fails with 900005. Otherwise it asks IdGenerator to update the user. Both
 * paths return false.
 */
package auth.login

import android.net.Uri
import com.dorvarex.girgir.framework.auth.AuthFailResult
import com.dorvarex.girgir.framework.auth.IAuthListener
import auth.Account
import auth.IdGenerator
import tv.athena.util.FP

class UpdateUserProxy(
        val uid: Long,
        val uno: Long,
        val nickName: String,
        val headerUrl: String,
        val isNewUser: Boolean,
        listener: IAuthListener?,
        needInterceptor: Boolean
) : LoginProxy(listener, needInterceptor) {

    override fun getLoginWay() = 9

    override val logTag = "UpdateUserProxy"

    override fun startLogin(): Boolean {
        logInfo("updateUser uid: $uid, nickName: $nickName, headerUrl: $headerUrl, isNewUser: $isNewUser, mNeedInterceptor:${needInterceptor}, AuthModel.uid:${IdGenerator.getUid()}")
        // Example: with a current uid of 100, a uid of 200 and needInterceptor true, the login
        // branch runs; a uid of 100, or needInterceptor false, takes the update branch.
        return if (uid != IdGenerator.getUid() && needInterceptor) {
            // A zero uid, or a nickName for which FP.isEmpty is true, ends in failure 900005.
            if (uid != 0L && !FP.isEmpty(nickName)) {
                val account = IdGenerator.instance.getCurrentAccount()
                // Builder(account) starts from the current account, so fields not set below keep
                // their current values, while autoLogin is always set to true.
                val newAccount = Account.Builder(account).apply {
                    userId = uid
                    this.uno = this@UpdateUserProxy.uno
                    autoLogin = true
                    name = nickName
                    // An empty headerUrl leaves the copied headUrl unchanged instead of parsing an
                    // empty string.
                    if (headerUrl.isNotEmpty()) headUrl = Uri.parse(headerUrl)
                    this.isNewUser = this@UpdateUserProxy.isNewUser
                }.build()
                handleLoginSuccess(newAccount)
            } else {
                notifyLoginFailed(AuthFailResult(AuthFailResult.FailType.AUTH_ARCH, 900005,
                        "user is error.uid:${uid}, nickName:${nickName}, current userId:${IdGenerator.instance.getCurrentAccount().userId}",
                        ""))
            }
            false
        } else {
            // In the update branch, an empty nickName skips the update entirely and no failure is
            // reported.
            if (!FP.isEmpty(nickName)) IdGenerator.instance.updateUser(uid, uno, nickName, headerUrl)
            false
        }
    }
}
