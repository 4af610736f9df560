package com.dorvarex.girgir.home

import com.dorvarex.girgir.GirGirApplication
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.login.privacy.dialog.PrivacyDialog
import com.dorvarex.girgir.start.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The start as the README runs it: the manifest's Application runs the launch tasks, and a new
 * install (no consent, no saved account) goes from the launcher to the login screen.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun newInstallStartsOnTheLoginScreen() {
        val app = RuntimeEnvironment.getApplication() as GirGirApplication
        assertTrue(app.launchDispatcher.await(10_000))
        assertEquals("tcqianshou", AppManager.flavor)
        assertFalse(PrivacyDialog.isPrivacyAgreed())

        val screen = Host.start(Host.launcherIntent(null))
        assertEquals("com.dorvarex.girgir.login.activity.LoginActivity", screen.javaClass.name)
    }
}
