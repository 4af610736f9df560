package auth

import android.content.Context
import tv.athena.util.AppContextHolder

/**
 * The signed-in account. The login proxies hand each account here: [updateAccount] makes it the
 * current one, [saveAccount] keeps it for the next start (auto login reads it back with
 * [loadAccount]), [saveLastAccount] remembers the last one that logged in. Every other name callers
 * use (getUid, nextId, selfUid, …) reads the current account's user id, 0 when nobody is signed in.
 */
class UserSession {
    companion object IdGenerator {
        private const val PREFS = "auth_account"
        private const val SAVED = "saved_"

        @Volatile
        private var current: Account? = null

        val instance get() = this

        @JvmStatic
        fun initialize() {
            current = loadAccount()
        }

        /** The account in memory; with none (a new process, or the cache cleared) the saved one, as auto login signs it in. */
        @JvmStatic
        fun currentAccount(): Account = current ?: loadAccount()
        @JvmStatic fun getCurrentAccount(): Account = currentAccount()
        @JvmStatic fun account(): Account = currentAccount()
        @JvmStatic fun getAccount(): Account = currentAccount()

        @JvmStatic
        fun updateAccount(account: Account) {
            current = account
        }

        /** Forgets the current account in memory: the saved one is read again. */
        @JvmStatic
        fun clearCache() {
            current = null
        }

        /** Takes the new name and head of the current account when [uid] is still signed in. */
        fun updateUser(uid: Long, uno: Long, nickName: String, headerUrl: String) {
            val account = currentAccount()
            if (account.userId != uid) return
            current = Account.Builder(account).withUno(uno).withName(nickName)
                .withHeadUrl(android.net.Uri.parse(headerUrl)).build()
        }

        /** Whether the device has a network connection now (its callers ask it here). */
        @JvmStatic fun isNetworkAvailable(): Boolean =
            tv.athena.util.NetworkUtils.isNetworkAvailable(AppContextHolder.getAppContext())

        @JvmStatic fun saveAccount(account: Account) = write(SAVED, account)
        @JvmStatic fun loadAccount(): Account = read(SAVED)
        @JvmStatic fun saveLastAccount(account: Account) = saveAccount(account)
        @JvmStatic fun lastLoginAccount(): Account = loadAccount()
        @JvmStatic fun lastLoginUid(): Long = lastLoginAccount().userId

        @JvmStatic fun isLogin(): Boolean = currentAccount().userId != 0L
        @JvmStatic fun isLoggedIn(): Boolean = isLogin()

        // The current user's id, under each name callers use.
        @get:JvmName("uidValue")
        val uid: Long get() = currentAccount().userId
        @get:JvmName("currentUidValue")
        val currentUid: Long get() = uid
        @JvmStatic fun uid(): Long = uid
        @JvmStatic fun getUid(): Long = uid
        @JvmStatic fun currentUid(): Long = uid
        @JvmStatic fun getCurrentUid(): Long = uid
        @JvmStatic fun currUid(): Long = uid
        @JvmStatic fun selfUid(): Long = uid
        @JvmStatic fun getMyUid(): Long = uid
        @JvmStatic fun getUserId(): Long = uid
        @JvmStatic fun currentUserId(): Long = uid
        @JvmStatic fun getDefaultUid(): Long = uid
        @JvmStatic fun defaultUid(): Long = uid
        @JvmStatic fun getAppId(): Long = uid
        @JvmStatic fun currentId(): Long = uid
        @JvmStatic fun next(): Long = uid
        @JvmStatic fun nextId(): Long = uid
        @JvmStatic fun generate(): Long = uid
        @JvmStatic fun generateId(): Long = uid

        private fun prefs() = AppContextHolder.context?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

        private fun write(prefix: String, account: Account) {
            prefs()?.edit()
                ?.putLong(prefix + "userId", account.userId)
                ?.putLong(prefix + "uno", account.uno)
                ?.putString(prefix + "name", account.name)
                ?.putBoolean(prefix + "autoLogin", account.autoLogin)
                ?.apply()
        }

        private fun read(prefix: String): Account {
            val p = prefs() ?: return Account.Builder().build()
            return Account.Builder()
                .withUserId(p.getLong(prefix + "userId", 0L))
                .withUno(p.getLong(prefix + "uno", 0L))
                .withName(p.getString(prefix + "name", "") ?: "")
                .withAutoLogin(p.getBoolean(prefix + "autoLogin", false))
                .build()
        }
    }
}
