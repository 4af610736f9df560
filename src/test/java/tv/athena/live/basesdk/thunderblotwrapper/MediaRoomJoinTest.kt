/*
 * Each test initialises ThunderHandleManager, builds a room with no components, and activates a
 * handle for it, which then sits on the room's componentContext. Engine events are delivered
 * through the main looper, so the test idles the looper after each step. tearDown removes the
 * listeners, leaves the room and deinitialises the manager, in that order.
 */
package tv.athena.live.basesdk.thunderblotwrapper

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.athena.live.base.LiveRoomBzMode
import tv.athena.live.base.manager.LiveRoomComponentManager

/**
 * A room's media handle joins the media room (no media here) and the engine's events reach the
 * room's listeners: the join, then the mic opening and closing.
 */
@RunWith(RobolectricTestRunner::class)
class MediaRoomJoinTest {
    private val events = ArrayList<String>()
    /**
     * Turns the two overridden callbacks into strings such as "join 900 7" and "audio 7
     * stopped=true".
     */
    private val listener = object : AbscThunderEventListener() {
        override fun onJoinRoomSuccess(room: String, uid: String, elapsed: Int) { events.add("join $room $uid") }
        override fun onRemoteAudioStopped(uid: String, stop: Boolean) { events.add("audio $uid stopped=$stop") }
    }

    @After
    fun tearDown() {
        ThunderHandleManager.mAthLiveThunderEventCallback.unRegisterAllRtcEventListener()
        ThunderHandleManager.leaveRoom()
        ThunderHandleManager.deInitialize()
    }

    @Test
    fun joinThenMicStateComeBackThroughTheListeners() {
        ThunderHandleManager.initialize(RuntimeEnvironment.getApplication(), "1", 0)
        val room = LiveRoomComponentManager().apply { initComponent("900", 7L, emptyList(), LiveRoomBzMode.NORMAL) }
        ThunderHandleManager.activatingThunderHandle(room)
        val handle = room.componentContext.thunderHandle!!
        handle.registerThunderEventListener(listener)

        // An empty token is accepted: joinRoom returns 0.
        assertEquals(0, handle.joinRoom(ByteArray(0), "900", "7"))
        shadowOf(Looper.getMainLooper()).idle()
        // The user's own mic state comes back as a remote-audio event for uid 7, first with
        // stopped false and then true.
        handle.stopLocalAudioStream(false)
        shadowOf(Looper.getMainLooper()).idle()
        handle.stopLocalAudioStream(true)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("join 900 7", "audio 7 stopped=false", "audio 7 stopped=true"), events)
    }

    @Test
    fun roomSettingsAreRefusedOnceJoined() {
        ThunderHandleManager.initialize(RuntimeEnvironment.getApplication(), "1", 0)
        val room = LiveRoomComponentManager().apply { initComponent("901", 7L, emptyList(), LiveRoomBzMode.NORMAL) }
        ThunderHandleManager.activatingThunderHandle(room)
        val handle = room.componentContext.thunderHandle!!
        // setMediaMode returns 0 before joining, Integer.MIN_VALUE while in the room, and 0 again
        // once the room is left.
        assertEquals(0, handle.setMediaMode(1))
        handle.joinRoom(ByteArray(0), "901", "7")
        assertEquals(Integer.MIN_VALUE, handle.setMediaMode(1))
        handle.leaveRoom()
        assertEquals(0, handle.setMediaMode(1))
    }
}
