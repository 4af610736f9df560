package tv.athena.live.basesdk.channel

import android.app.Application
import android.os.Looper
import chatroom.ChatRoom
import chatroom.ChatRoomMember
import com.syroren.im.HMR
import com.syroren.im.StandInChatRoomService
import com.syroren.im.StandInChatService
import com.syroren.im.model.chat.Message
import com.syroren.im.model.chat.contents.Text
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import tv.athena.live.api.UdbTokenProvider
import tv.athena.live.api.channel.ChatRoomCallback
import java.time.Duration

/**
 * The room's chat room through ChannelSDKManager and the IM stand-in: joining, the room's texts
 * reaching the room once (its own echo is dropped), a lost connection rejoined after 3 s, a kick
 * reported to the room.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChannelSDKManagerTest {

    private val me = 3001L
    private val sid = 5000L
    /**
     * The text of each chat message the receiver gets, in arrival order.
     */
    private val texts = mutableListOf<String?>()
    /**
     * One pair per kick: the admin's uid and the members who were kicked.
     */
    private val kicked = mutableListOf<Pair<Long, Collection<ChatRoomMember>>>()

    @Before
    fun setUp() {
        HMR.open(me, "", null)
        ChannelSDKManager.init(RuntimeEnvironment.getApplication(), 1L, UdbTokenProvider { "token" }, "cn", true, "cn")
        ChannelSDKManager.registerMessageBroadReceiver(object : IMessageBroadReceiver {
            override fun onReceiveChatMessage(timestamp: Long, senderUid: Long, topSid: Long, uuid: String?, text: String?, appExtra: String?) {
                texts.add(text)
            }

            override fun onReceiveDisableUserTextBroad(topSid: Long, operatorUid: Long, disabled: Boolean, members: Collection<ChatRoomMember>) {}

            override fun onReceiveKickOffUserBroad(topSid: Long, adminUid: Long, members: Collection<ChatRoomMember>, reason: Int) {
                kicked.add(adminUid to members)
            }

            override fun onReceiveSensitiveWords(hasSensitive: Boolean) {}
        })
        var joined = 0L
        ChannelSDKManager.toJoinChatRoom(me, sid, object : ChatRoomCallback {
            override fun onSuccess(resCode: Int?, topSid: Long?) {
                joined = topSid ?: 0L
            }

            override fun onFailed(sdkErrCode: Int?, error: String?) {}
        })
        // joined is set only by onSuccess, so it equals 5000 only if the join succeeded with that
        // topSid.
        assertEquals(sid, joined)
        assertTrue(ChatRoom(sid) in StandInChatRoomService.get().joinedRooms())
    }

    @Test
    fun theRoomsTextsReachTheRoomOnce() {
        ChannelSDKManager.sendMessage(me, ChatRoom(sid), "hi")
        assertEquals(listOf("hi"), texts)
        // The cloud hands the sent text back: it was shown when sent, so it is dropped now.
        StandInChatService.get().receive(StandInChatService.get().sentMessages().last())
        assertEquals(listOf("hi"), texts)
        // Another user's text to this room shows; one to another room does not.
        for (room in listOf(sid, 6000L)) {
            // Sender 7 is not the user, so these count as other users' texts; only the one for
            // room 5000 may reach the receiver.
            StandInChatService.get().receive(Message(ChatRoom(room), Text("yo $room")).apply { sender = ChatRoomMember(7L) })
        }
        assertEquals(listOf("hi", "yo $sid"), texts)
    }

    @Test
    fun aLostConnectionRejoinsAndAKickIsReported() {
        val room = ChatRoom(sid)
        StandInChatRoomService.get().notifyMemberLeaved(room, listOf(ChatRoomMember(me)), 1, "network")
        assertFalse(room in StandInChatRoomService.get().joinedRooms())
        // Advancing the main looper by 3000 ms runs the delayed rejoin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000))
        assertTrue(room in StandInChatRoomService.get().joinedRooms())

        StandInChatRoomService.get().notifyMemberKicked(room, ChatRoomMember(9L), listOf(ChatRoomMember(me)), "rude")
        // The admin is uid 9 and the kicked list holds only the user; the members are copied into
        // a list so they can be compared.
        assertEquals(listOf(9L to listOf(ChatRoomMember(me))), kicked.map { it.first to it.second.toList() })
    }
}
