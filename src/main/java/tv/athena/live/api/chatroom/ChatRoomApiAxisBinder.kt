/*
 * Axis provider for ChatRoomApi; every buildAxisPoint call returns a new ChatRoomImpl and ignores
 * the class passed.
 */
package tv.athena.live.api.chatroom

import tv.athena.core.axis.AxisProvider
import tv.athena.live.component.business.chatroom.ChatRoomImpl

class `ChatRoomApi$$AxisBinder` : AxisProvider<ChatRoomApi> {
    override fun buildAxisPoint(clazz: Class<ChatRoomApi>?): ChatRoomApi {
        return ChatRoomImpl()
    }
}
