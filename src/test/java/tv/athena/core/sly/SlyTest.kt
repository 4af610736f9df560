/*
 * Tests the Sly message bus. SlyBus.register hooks an observer up through a binder named after its
 * class, and posts reach that observer once the main looper runs. SlyBridge handlers registered
 * directly get posts on the posting thread. The last two tests work on a second daemon thread and
 * join it with a 5 s limit, so a blocked thread shows up as one still alive.
 */
package tv.athena.core.sly

import android.os.Looper
import android.os.Message
import java.lang.ref.WeakReference
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.athena.annotation.MessageBinding

class ProbeEvent(val value: Int) : SlyMessage

class ProbeObserver {
    val got = ArrayList<Int>()

    @MessageBinding
    fun onProbe(event: ProbeEvent) {
        got.add(event.value)
    }
}

/** A binder written as the app's are, with one of the other names of the subscription type. */
class `ProbeObserver$$SlyBinder`(target: ProbeObserver, private val bridge: SlyBridge) : SlyBridge.IMessageHandler {
    /**
     * The binder holds the observer weakly; once the observer is collected, handlerMessage returns
     * without delivering.
     */
    private val target = WeakReference(target)
    override fun handlerMessage(msg: Message) {
        val host = target.get() ?: return
        if (msg.obj is ProbeEvent) host.onProbe(msg.obj as ProbeEvent)
    }
    /**
     * Subscribes to ProbeEvent with the flags (true, false), where the handlers below use (false,
     * true); this subscription's deliveries are seen only after the main looper idles.
     */
    override fun messages(): ArrayList<SlyBridge.MessageInfo> =
        arrayListOf(SlyBridge.MessageInfo(ProbeEvent::class.java, true, false, 0L))
}

@RunWith(RobolectricTestRunner::class)
class SlyTest {
    @Test
    fun aPostReachesTheSubscriberThroughItsBinderUntilUnsubscribed() {
        val observer = ProbeObserver()
        // register returning true shows that the bus found a binder for the observer.
        assertTrue(SlyBus.register(observer))
        Sly.postMessage(ProbeEvent(7))
        // Delivery is queued on the main looper, so the test runs the looper before checking.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(7), observer.got)

        SlyBus.unRegister(observer)
        // Both post and postMessage reach subscribers; after unRegister the 8 must not arrive, so
        // got stays [7].
        Sly.post(ProbeEvent(8))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(7), observer.got)
    }

    @Test
    fun aThrowingSyncHandlerLeavesLaterUnregisterFree() {
        val event = object : SlyMessage {}
        val failing = object : SlyBridge.IMessageHandler {
            override fun handlerMessage(msg: Message) {
                throw IllegalStateException("handler failed")
            }
            override fun messages() = arrayListOf(SlyBridge.MessageInfo(event.javaClass, false, true, 0L))
        }
        SlyBridge.register(failing)
        try {
            Sly.post(event)
        } catch (e: IllegalStateException) {
        }
        // The post above threw out of the handler. If that path left the bridge's lock held,
        // unregister here would block and the thread would outlive the join.
        val other = thread(isDaemon = true) { SlyBridge.unregister(failing) }
        other.join(5000)
        assertFalse(other.isAlive)
    }

    @Test
    fun aSyncHandlerMayUnregisterItselfWhileHandlingTheEvent() {
        val event = object : SlyMessage {}
        val got = ArrayList<Int>()
        val once = object : SlyBridge.IMessageHandler {
            override fun handlerMessage(msg: Message) {
                got.add(1)
                // The handler unregisters itself from inside its own handling. The second post
                // must then find no handler, so got ends as [1] and the poster thread finishes.
                SlyBridge.unregister(this)
            }
            override fun messages() = arrayListOf(SlyBridge.MessageInfo(event.javaClass, false, true, 0L))
        }
        SlyBridge.register(once)
        val poster = thread(isDaemon = true) {
            Sly.post(event)
            Sly.post(event)
        }
        poster.join(5000)
        assertFalse(poster.isAlive)
        assertEquals(listOf(1), got)
    }
}
