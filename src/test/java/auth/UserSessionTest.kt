/*
 * Saves an account, makes it current, then drops the in-memory copy to show the uid and auto-login
 * flag are read back from storage.
 */
package auth

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tv.athena.util.AppContextHolder

@RunWith(RobolectricTestRunner::class)
class UserSessionTest {
    @Test
    fun aSavedAccountComesBackForAutoLoginAndTheCurrentOneGivesTheUid() {
        // Robolectric's application serves as the app context for the store.
        AppContextHolder.init(RuntimeEnvironment.getApplication())
        val account = Account.Builder().withUserId(42L).withAutoLogin(true).build()
        IdGenerator.saveAccount(account)
        IdGenerator.updateAccount(account)
        assertEquals(42L, UserSession.getUid())
        assertTrue(IdGenerator.isLogin())

        // A new process holds no account in memory: the saved one is read.
        IdGenerator.clearCache()
        assertEquals(42L, UserSession.getUid())
        // loadAccount gives back the saved account, so both the id and the auto-login flag must
        // survive the cleared cache.
        val loaded = IdGenerator.loadAccount()
        assertEquals(42L, loaded.userId)
        assertTrue(loaded.autoLogin)
    }
}
