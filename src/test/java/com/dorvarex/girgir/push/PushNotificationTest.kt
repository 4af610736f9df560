/*
 * Drives push payloads through PushMessageCallback and PushServiceImpl under Robolectric, then
 * checks the notification manager and the started activities. The first test polls the main looper
 * until the notification appears, then replays its content intent into PushReceiverActivity. The
 * second first brings MainActivity to the front as a signed-in user and expects no notification.
 * The third hands an unparsable payload and a link-less payload straight to the handler.
 */
package com.dorvarex.girgir.push

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.core.app.NotificationCompat
import org.robolectric.RuntimeEnvironment
import auth.Account
import auth.IdGenerator
import com.dorvarex.girgir.GirGirApplication
import com.dorvarex.girgir.home.MainActivity
import com.dorvarex.girgir.push.impl.PushServiceImpl
import com.dorvarex.girgir.start.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import tv.athena.util.AppContextHolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A push payload shows its notification; its tap (PushReceiverActivity) opens the payload's
 * girgir:// link. A push that arrives while the app is in front shows nothing. A payload without a usable link
 * opens nothing.
 */
@RunWith(RobolectricTestRunner::class)
class PushNotificationTest {

    /**
     * The Robolectric application serves as the Context given to the callback and as the source of
     * the notification manager shadow.
     */
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * The url parameter is percent-encoded, so the test also checks that the tap passes the link
     * through unchanged as the Intent's data string.
     */
    private val link = "girgir://web/h5?url=http%3A%2F%2Flocalhost%2Fa.html"

    @Before
    fun setUp() {
        AppContextHolder.init(app)
    }

    @Test
    fun payloadShowsNotificationAndItsTapOpensTheLink() {
        val payload = """{"skiplink":"$link","pushTitle":"Hello","pushtext":"You have a visitor"}"""
        // Message id 7 is read back below as the notification id in getNotification(7).
        PushMessageCallback(android.R.drawable.sym_def_app_icon)
            .onPushMessageReceived(7L, payload.toByteArray(), "test", app, null)

        val manager = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // The notification is posted asynchronously. The loop drains the main looper every 50 ms
        // for up to 10 seconds and stops once any notification exists. On a timeout,
        // getNotification returns null and assertNotNull fails.
        val deadline = System.currentTimeMillis() + 10_000
        while (manager.allNotifications.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        val notification = manager.getNotification(7)
        assertNotNull(notification)
        assertEquals("Hello", notification.extras.getCharSequence(NotificationCompat.EXTRA_TITLE).toString())

        // savedIntent is the Intent wrapped in the notification's PendingIntent. Its component
        // must name PushReceiverActivity before it is used to build that activity.
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals(PushReceiverActivity::class.java.name, tap.component?.className)
        // Only create() is run, so the VIEW intent must be started during onCreate for
        // nextStartedActivity to see it.
        Robolectric.buildActivity(PushReceiverActivity::class.java, tap).create()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(link, opened.dataString)
    }

    @Test
    fun aPushWhileTheMainScreenIsInFrontShowsNoNotification() {
        // Waits up to 10 seconds for the application's launch work before signing in. The cast
        // requires the test application to be GirGirApplication.
        assertTrue((app as GirGirApplication).launchDispatcher.await(10_000))
        // User 42 with auto login is both saved as the last account and made current, before the
        // launcher intent is expected to land on MainActivity.
        val account = Account.Builder().withUserId(42L).withAutoLogin(true).build()
        IdGenerator.saveLastAccount(account)
        IdGenerator.updateAccount(account)
        try {
            assertEquals(MainActivity::class.java, Host.start(Host.launcherIntent(null)).javaClass)

            val payload = """{"skiplink":"$link","pushTitle":"Hello","pushtext":"You have a visitor"}"""
            PushMessageCallback(android.R.drawable.sym_def_app_icon)
                .onPushMessageReceived(8L, payload.toByteArray(), "test", app, null)
            // Here nothing should appear, so the loop cannot stop early: it drains the looper for
            // the full 2 seconds before the null check.
            val deadline = System.currentTimeMillis() + 2_000
            while (System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(50)
            }
            assertNull(shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).getNotification(8))
        } finally {
            // Runs in finally, so an empty last account and a cleared cache are restored even when
            // an assertion fails.
            IdGenerator.saveLastAccount(Account.Builder().build())
            IdGenerator.clearCache()
        }
    }

    @Test
    fun payloadWithoutUsableLinkOpensNothing() {
        // Both calls return false: the first payload is not JSON and the second has no skiplink.
        // Neither may start an activity.
        assertFalse(PushServiceImpl().handlePushMessage("not json"))
        assertFalse(PushServiceImpl().handlePushMessage("""{"pushTitle":"no link"}"""))
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
