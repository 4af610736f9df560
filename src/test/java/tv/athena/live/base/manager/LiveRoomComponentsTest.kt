/*
 * Builds live rooms through ComponentManagerUtil, with and without a chat component, and checks
 * each room's sid and which component APIs it offers. The chat test listens on the shared
 * ChatRoomApi service to see what a send from the room's component delivers.
 */
package tv.athena.live.base.manager

import axis.ServiceHub
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.athena.live.api.chatroom.ChatRoomApi
import tv.athena.live.base.LiveRoomBzMode

/**
 * A live room builds the components its config names; a chat message sent through the room's
 * chat component reaches the public screen's listener on the app-wide chat service.
 */
@RunWith(RobolectricTestRunner::class)
class LiveRoomComponentsTest {
    @Test
    fun roomChatReachesThePublicScreenListener() {
        val config = ComponentConfig.Builder().chatRoomComponent().build()
        // The sid is passed as the string "55", and getSid returns 55L.
        val room = ComponentManagerUtil.createLiveRoomComponentManager("55", 7L, config.components, LiveRoomBzMode.NORMAL)!!
        assertEquals(55L, room.commonViewModel.getSid())
        val chat = room.getOtherComponentApi(ChatRoomApi::class.java)
        assertNotNull(chat)

        val shown = ArrayList<String>()
        val screen = ServiceHub.AxisServices.getService(ChatRoomApi::class.java)!!
        // Sets the shared service to room 55 before listening; the delivered roomSid is therefore
        // 55.
        screen.initConfig(55L, 0L)
        screen.addMessageReceiveListener(object : ChatRoomApi.IReceiveMessageCallback {
            override fun onReceiveMessage(
                messageType: Int, senderUid: Long, roomSid: Long, senderName: String?,
                message: String?, map: HashMap<String, String>?
            ) {
                shown.add("$roomSid $senderName: $message")
            }
        })
        chat!!.sendMessage(1, 7L, "host", "hi all", null, null)
        assertEquals(listOf("55 host: hi all"), shown)
        // Removes the listener so that it does not hear later tests' messages.
        screen.removeMessageRecieveListener()
    }

    @Test
    fun aComponentThatIsNotLoadedHasNoApi() {
        // An empty component list, using the overload that takes no LiveRoomBzMode.
        val room = ComponentManagerUtil.createLiveRoomComponentManager("56", 7L, emptyList())!!
        assertNull(room.getOtherComponentApi(ChatRoomApi::class.java))
    }
}
