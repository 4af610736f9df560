package com.dorvarex.girgir.components.roomheadercomponent

import com.dorvarex.girgir.lifecyclecomponent.contracts.ILifecycleComponent

/** The room's header: its title and sid, popularity, lock mark, and the leave check. */
interface IRoomHeaderComponent : ILifecycleComponent {
    fun updateLockStatus(hasRoomPassword: Boolean)

    fun updateRoomPopularity(roomPopularity: Int)

    fun updateChannelInfo(sid: Long, roomTitle: String)

    fun showBackCheckDialog()
}
