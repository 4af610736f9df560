/*
 * Checks that AppConfig reads its values from the app_config shared preferences. getLong falls
 * back to the given default until refresh loads a stored value, and the listener on a changed key
 * then hears that key's name once.
 */
package tv.athena.config.manager

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tv.athena.config.manager.event.ConfigKeyChangedCallBack
import tv.athena.util.AppContextHolder

@RunWith(RobolectricTestRunner::class)
class AppConfigTest {
    @Test
    fun aRefreshTakesTheStoredValuesAndTellsTheKeysListeners() {
        val app = RuntimeEnvironment.getApplication()
        AppContextHolder.init(app)
        assertEquals(6L, AppConfig.getLong("refresh_interval_time", 6L))

        val changed = ArrayList<String>()
        AppConfig.addKeyListener("refresh_interval_time", object : ConfigKeyChangedCallBack {
            override fun keyChanged(key: String) { changed.add(key) }
        })
        // commit writes synchronously, so refresh sees the value; it is stored as the string "2"
        // and read back as the long 2.
        app.getSharedPreferences("app_config", Context.MODE_PRIVATE).edit().putString("refresh_interval_time", "2").commit()
        AppConfig.refresh()

        assertEquals(2L, AppConfig.getLong("refresh_interval_time", 6L))
        assertEquals(listOf("refresh_interval_time"), changed)
    }
}
