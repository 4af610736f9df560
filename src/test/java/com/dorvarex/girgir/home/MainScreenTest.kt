package com.dorvarex.girgir.home

import auth.Account
import auth.IdGenerator
import com.dorvarex.girgir.GirGirApplication
import com.dorvarex.girgir.start.Host
import com.google.android.material.tabs.TabLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The start for a signed-in user (a saved auto-login account): the launcher goes through
 * SchemeActivity and IHomeService.toHome to MainActivity, whose tabs are the config's tabs that have
 * a page in the app.
 */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    @After
    fun tearDown() {
        IdGenerator.saveLastAccount(Account.Builder().build())
        IdGenerator.clearCache()
    }

    @Test
    fun aSignedInUserStartsOnTheMainScreenWithItsTabs() {
        val app = RuntimeEnvironment.getApplication() as GirGirApplication
        assertTrue(app.launchDispatcher.await(10_000))
        val account = Account.Builder().withUserId(42L).withAutoLogin(true).build()
        IdGenerator.saveLastAccount(account)
        IdGenerator.updateAccount(account)

        val screen = Host.start(Host.launcherIntent(null))
        assertEquals(MainActivity::class.java, screen.javaClass)
        val tabs = screen.findViewById<TabLayout>(R.id.tabContainer)
        assertEquals(FlavorDiffConfigUtils.mainTabs.size, tabs.tabCount)
        assertEquals(FlavorDiffConfigUtils.mainTabs.map { it.tabName }, FlavorDiffConfigUtils.tabConfigs()
            .map { it.tabName }.filter { name -> FlavorDiffConfigUtils.getFragmentObserver(name ?: "") != null })
    }
}
