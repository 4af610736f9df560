package com.dorvarex.girgir.store

import app.log.LogFacade
import tv.athena.annotation.ServiceRegister

/** The app-wide media state: the room the user is in (0 = none), the 1v1 link status and the own seat. */
@ServiceRegister(serviceInterface = IMediaStore::class)
class MediaStoreImpl : IMediaStore {
    @Volatile
    var roomSid = 0L
        private set

    @Volatile
    var linkStatus = 0
        private set

    @Volatile
    var selfMic: Pair<Long, Int> = Pair(0L, -1)
        private set

    override fun dispatchEnterRoom(sid: Long) {
        LogFacade.info(TAG, "enterRoom $sid")
        roomSid = sid
    }

    override fun dispatchLeaveRoom() {
        LogFacade.info(TAG, "leaveRoom $roomSid")
        roomSid = 0L
        selfMic = Pair(0L, -1)
    }

    override fun dispatch1v1LinkStatus(status: Int) {
        linkStatus = status
    }

    override fun dispatchSelfMicInfo(selfMic: Pair<Long, Int>) {
        this.selfMic = selfMic
    }

    private companion object {
        const val TAG = "MediaStore"
    }
}
