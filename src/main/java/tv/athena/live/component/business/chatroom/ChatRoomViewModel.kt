package tv.athena.live.component.business.chatroom

import tv.athena.live.base.arch.IComponentViewModel
import tv.athena.live.base.manager.ComponentContext

/**
 * The chat component's data: the room context it runs in.
 */
internal class ChatRoomViewModel : IComponentViewModel {
    var context: ComponentContext? = null
        private set

    fun onCreate(context: ComponentContext) {
        this.context = context
    }

    fun onDestroy() {
        context = null
    }
}
