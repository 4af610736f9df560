// Stand-in for the live public screen SDK (com.athena.live.publicscreen): a plain list of the room's chat
// messages in the container the app names, drawn through the app's own view holder binders.
package com.athena.live.publicscreen

import java.util.LinkedList
import tv.athena.live.api.chatroom.IChatInfo

interface IInterruptMsgCallback {
    /** Gets every message before it is shown and gives back the ones to show. */
    fun onInterruptMsg(allMsg: LinkedList<IChatInfo>): LinkedList<IChatInfo>
}
