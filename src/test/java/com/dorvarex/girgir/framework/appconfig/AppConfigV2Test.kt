/*
 * Each test writes remote values into the app_config shared preferences, calls AppConfig.refresh,
 * and waits until each value appears in CivilizationHolder's store. It then reads values back
 * through AppConfigV2's typed getters. The cases: "&null" reads as an empty string, a value put in
 * the store after refresh wins over the remote one, and PAGING_QUERY_SIZE, never set, reads as 20
 * and is then stored.
 */
package com.dorvarex.girgir.framework.appconfig

import android.content.Context
import com.dorvarex.girgir.waitFor
import flavor.CivilizationHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tv.athena.config.manager.AppConfig
import tv.athena.util.AppContextHolder

@RunWith(RobolectricTestRunner::class)
class AppConfigV2Test {

    /**
     * Writes the given keys as remote values and blocks until the store holds every one of them.
     */
    private fun remote(vararg values: Pair<AppConfigKey, String>) {
        val app = RuntimeEnvironment.getApplication()
        AppContextHolder.init(app)
        val editor = app.getSharedPreferences("app_config", Context.MODE_PRIVATE).edit()
        values.forEach { (key, value) -> editor.putString(key.key, value) }
        // commit writes synchronously, so the values are in the preferences before
        // AppConfig.refresh runs.
        editor.commit()
        AppConfig.refresh()
        // The change reaches AppConfigV2 on the bus, which keeps each new value in the store.
        assertTrue(waitFor { values.all { (key, value) -> CivilizationHolder.getStore()!!.getStringOrNull(key.key) == value } })
    }

    @Test
    fun aRemoteStringIsReturnedAndKeptAndNullMarksAnEmptyOne() {
        // The rank url is a plain value; "&null" is the marker for an empty one.
        remote(AppConfigKey.IM_RANK_URL to "https://rank.example/top", AppConfigKey.INVITE_CODE_TIPS to "&null")

        assertEquals("https://rank.example/top", AppConfigV2.getString(AppConfigKey.IM_RANK_URL))
        assertEquals("https://rank.example/top", CivilizationHolder.getStore()!!.getStringOrEmpty(AppConfigKey.IM_RANK_URL.key))
        assertEquals("", AppConfigV2.getString(AppConfigKey.INVITE_CODE_TIPS))
    }

    @Test
    fun aStoredSwitchWinsAndAMissingNumberTakesItsDefault() {
        remote(AppConfigKey.ROOM_USERS_VISIBLE to "false")
        // Stored after the remote false has arrived, so the later getBoolean shows that the stored
        // true is read.
        CivilizationHolder.getStore()!!.putBoolean(AppConfigKey.ROOM_USERS_VISIBLE.key, true)

        assertTrue(AppConfigV2.getBoolean(AppConfigKey.ROOM_USERS_VISIBLE))
        // PAGING_QUERY_SIZE was never written: getInt gives 20 and leaves the key in the store.
        assertEquals(20, AppConfigV2.getInt(AppConfigKey.PAGING_QUERY_SIZE))
        assertTrue(CivilizationHolder.getStore()!!.contains(AppConfigKey.PAGING_QUERY_SIZE.key))
    }

    @Test
    fun aSwitchThatTheConfigTurnsOnIsReadAsOn() {
        remote(AppConfigKey.SHOW_LIVE_TAB to "true")

        // A remote "true" reads as on.
        assertTrue(AppConfigV2.getBoolean(AppConfigKey.SHOW_LIVE_TAB))
    }
}
