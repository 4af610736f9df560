// Stand-in for the live public screen SDK (com.athena.live.publicscreen): a plain list of the room's chat
// messages in the container the app names, drawn through the app's own view holder binders.
package com.athena.live.publicscreen

import android.content.Context
import tv.athena.live.base.manager.ComponentManager

interface IPublicScreenUIService {
    fun initChatRoomView(containerId: Int, context: Context, componentManager: ComponentManager)

    fun removeChatRoomView()

    fun setExternalMessageBinder(binder: IExternalViewHolderBinder)

    fun setEntranceWaterBinder(binder: IEntranceWaterViewHolderBinder)

    fun setInterruptMsgCallback(callback: IInterruptMsgCallback)

    fun setScrollToEndFlag()

    fun scollToEnd()

    fun setMessageFromSourceToRoaming()
}
