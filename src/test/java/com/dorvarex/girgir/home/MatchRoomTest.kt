/*
 * Robolectric tests drive the ROOM tab end to end. setUp stores the live-tab flag and reloads the
 * flavor config before any screen is built. openRooms waits for the app's launch work, signs in
 * user 42 and opens the rooms deep link. Each test then polls the screen's texts while the
 * ServerData rule supplies the canned getRoomListV2 reply. tearDown clears the saved account and
 * reloads the config, so later tests start signed out with their own tabs.
 */
package com.dorvarex.girgir.home

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import auth.Account
import auth.IdGenerator
import com.dorvarex.girgir.GirGirApplication
import com.dorvarex.girgir.ServerData
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.dataconfig.data.FragmentTab
import com.dorvarex.girgir.start.Host
import com.dorvarex.girgir.waitFor
import com.girgir.proto.nano.GirgirLiveplay
import flavor.CivilizationHolder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The ROOM tab, there when the config's show_live_tab is on: girgir://rooms opens it, and its grid
 * shows the rooms the server lists (girgirLivePlay getRoomListV2); a failed list shows the error.
 */
@RunWith(RobolectricTestRunner::class)
class MatchRoomTest {

    @get:Rule
    val server = ServerData()

    @Before
    fun setUp() {
        MainActivity.currentTabName = FragmentTab.RECOMMEND.value
        // The flag is stored before the reload on the next line, so the reload reads the live tab
        // as switched on.
        CivilizationHolder.getStore()!!.putBoolean(AppConfigKey.SHOW_LIVE_TAB.key, true)
        FlavorDiffConfigUtils.reload()
    }

    @After
    fun tearDown() {
        IdGenerator.saveLastAccount(Account.Builder().build())
        IdGenerator.clearCache()
        // The next main screen builds its tabs from its own config.
        FlavorDiffConfigUtils.reload()
    }

    private fun openRooms(): MainActivity {
        val app = RuntimeEnvironment.getApplication() as GirGirApplication
        // The launch work must finish within 10 000 ms before an account is saved and the main
        // screen is started on top of it.
        assertTrue(app.launchDispatcher.await(10_000))
        val account = Account.Builder().withUserId(42L).withAutoLogin(true).build()
        IdGenerator.saveLastAccount(account)
        // The account is both saved as the last account and made current, so the started app opens
        // signed in as 42.
        IdGenerator.updateAccount(account)
        return Host.start(Host.launcherIntent("girgir://rooms")) as MainActivity
    }

    /**
     * Depth-first walk that lists each view before its children, so first{} returns the outermost
     * match; a plain View yields a one-element list.
     */
    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    @Test
    fun theRoomTabShowsTheRoomsTheServerLists() {
        server.answer("girgirLivePlay", "getRoomListV2", GirgirLiveplay.GetRoomListV2Resp::class.java,
            """{"code": 0, "roomInfoList": [{"sid": 11, "title": "Night talk", "hostUser": {"uid": 7, "nickName": "Ann"}},
                {"sid": 12, "title": "Songs", "hostUser": {"uid": 8, "nickName": "Bea"}, "isLock": true}]}""")
        val screen = openRooms()
        assertTrue(waitFor { Host.texts(screen).containsAll(listOf("Night talk", "Songs")) })

        // The host names come from each room's hostUser.nickName in the same reply.
        assertTrue(Host.texts(screen).containsAll(listOf("Ann", "Bea")))
        val grid = views(screen.window.decorView).first { it.id == R.id.match_room_recycler_view } as RecyclerView
        // The reply lists two rooms, so an adapter count of exactly 2 shows the grid holds the
        // listed rooms and nothing more.
        assertEquals(2, grid.adapter!!.itemCount)
    }

    @Test
    fun aFailedRoomListShowsTheError() {
        // No getRoomListV2 reply is registered in this test, so the list request fails and the
        // empty-error text is what the page must show.
        val screen = openRooms()
        val error = screen.getString(R.string.home_empty_error_content)
        assertTrue(waitFor { error in Host.texts(screen) })
    }
}
