/*
 * Declares the login state an auth model keeps: current, last-login and last-logout accounts, uid,
 * login flag and AuthState, plus setters for the accounts and status and updateUser for uid,
 * nickname and header URL together.
 */
package tv.athena.auth.api.hide

import tv.athena.auth.api.Account
import tv.athena.auth.api.AuthState

internal interface IAuthModel {
    val lastLoginUid: Long
    val lastLogoutAccount: Account
    val loginStatus: AuthState
    val currentAccount: Account
    val uid: Long
    val isLogin: Boolean
    val lastLoginAccount: Account
    fun updateLastLoginAccount(account: Account)
    fun updateCurrentAccount(account: Account)
    fun updateUser(uid: Long, nickName: String, headerUrl: String)
    fun updateLastLogoutAccount(account: Account)
    fun updateLoginStatus(state: AuthState)
}
