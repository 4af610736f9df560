/*
 * Tests encode the server's old-friend login unicast and post it on the Sly bus as a PushMessage,
 * then watch the main screen for the dialog. setUp clears the dialog queue and switches
 * new_dialog_queue on. tearDown clears the queue again and signs out, so no queued dialog or
 * account carries into the next test. The first test checks the queued path. The second switches
 * the queue off and checks that a second friend's dialog appears only after the first is closed
 * and the clock has run on.
 */
package com.dorvarex.girgir.home

import android.view.View
import androidx.fragment.app.FragmentActivity
import auth.Account
import auth.IdGenerator
import com.dorvarex.girgir.GirGirApplication
import com.dorvarex.girgir.ServerData
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.dataconfig.data.FragmentTab
import com.dorvarex.girgir.home.oldfriend.OldFriendFloatDialog
import com.dorvarex.girgir.start.Host
import com.dorvarex.girgir.waitFor
import com.girgir.proto.nano.GirgirNotice
import com.google.protobuf.nano.MessageNano
import com.norvino.queue.queue.QueueManager
import flavor.CivilizationHolder
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import push.PushMessage
import tv.athena.core.sly.Sly

/**
 * The server's "old friend is online" unicast on the main screen: with the config's
 * new_dialog_queue on, the old-friend dialog goes through the dialog queue and shows the friend.
 */
@RunWith(RobolectricTestRunner::class)
class OldFriendDialogTest {

    @get:Rule
    val server = ServerData()

    @Before
    fun setUp() {
        MainActivity.currentTabName = FragmentTab.RECOMMEND.value
        // The queue is cleared under runBlocking, so it is empty before the test goes on; a dialog
        // left from an earlier test would otherwise show first or stack up.
        runBlocking { QueueManager.clear() }
        CivilizationHolder.getStore()!!.putBoolean(AppConfigKey.NEW_DIALOG_QUEUE.key, true)
    }

    @After
    fun tearDown() {
        runBlocking { QueueManager.clear() }
        IdGenerator.saveLastAccount(Account.Builder().build())
        IdGenerator.clearCache()
    }

    private fun oldFriendOnline(uid: Long, nickName: String) {
        val unicast = GirgirNotice.OldFriendLoginUniCast().also {
            it.uid = uid
            it.nickName = nickName
            it.intimacy = 30
        }
        // The nano message is encoded to its wire bytes and tagged with the girgirNotice service
        // and the oldFriendLoginUniCast function name, which identify the payload carried in the
        // PushMessage.
        Sly.post(PushMessage(0L, "girgirNotice", "oldFriendLoginUniCast", MessageNano.toByteArray(unicast)))
    }

    @Test
    fun anOldFriendOnlineShowsTheDialogThroughTheQueue() {
        val app = RuntimeEnvironment.getApplication() as GirGirApplication
        assertTrue(app.launchDispatcher.await(10_000))
        val account = Account.Builder().withUserId(42L).withAutoLogin(true).build()
        IdGenerator.saveLastAccount(account)
        IdGenerator.updateAccount(account)
        val screen = Host.start(Host.launcherIntent(null)) as FragmentActivity
        // A launcher intent with no link has to land on MainActivity, the screen the dialog is
        // expected over.
        assertEquals(MainActivity::class.java, screen.javaClass)

        oldFriendOnline(7, "Ann")
        // The awaited text is built from the unicast's nickName, so it shows the dialog really
        // names Ann.
        assertTrue(waitFor(8000) { "你的好友Ann上线了" in Host.texts(screen) })
        val dialogs = screen.supportFragmentManager.fragments.filterIsInstance<OldFriendFloatDialog>()
        // Exactly one OldFriendFloatDialog in the fragment manager shows the unicast produced one
        // dialog, not one per path.
        assertEquals(1, dialogs.size)
    }

    @Test
    fun aFriendOnlineWhileAnotherShowsComesUpWhenThatOneIsClosed() {
        // This overrides the value set in setUp, so this test runs with the dialog queue switched
        // off.
        CivilizationHolder.getStore()!!.putBoolean(AppConfigKey.NEW_DIALOG_QUEUE.key, false)
        val app = RuntimeEnvironment.getApplication() as GirGirApplication
        assertTrue(app.launchDispatcher.await(10_000))
        val account = Account.Builder().withUserId(42L).withAutoLogin(true).build()
        IdGenerator.saveLastAccount(account)
        IdGenerator.updateAccount(account)
        val screen = Host.start(Host.launcherIntent(null)) as FragmentActivity

        oldFriendOnline(7, "Ann")
        assertTrue(waitFor(8000) { "你的好友Ann上线了" in Host.texts(screen) })
        oldFriendOnline(8, "Bea")
        // single() fails if Bea's dialog had opened beside Ann's, so it also proves the second
        // unicast is held back while the first dialog shows.
        val ann = screen.supportFragmentManager.fragments.filterIsInstance<OldFriendFloatDialog>().single()
        ann.requireView().findViewById<View>(R.id.old_friend_close_dialog).performClick()
        // After the close, 1000 ms of clock time passes before Bea's text is awaited.
        Host.runClock(1000)
        assertTrue(waitFor(8000) { "你的好友Bea上线了" in Host.texts(screen) })
    }
}
