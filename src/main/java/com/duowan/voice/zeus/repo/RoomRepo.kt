package com.duowan.voice.zeus.repo

import com.duowan.voice.zeus.ZeusRoom
import com.duowan.voice.zeus.ZeusSession

/** The room's admin data (managers and room info) of the room entered. */
class RoomRepo {
    /** Loads the current room's data into ZeusRoom. */
    fun load() {
        if (ZeusSession.sid != 0L) ZeusAllRepository.loadAll(ZeusSession.sid.toString())
    }

    /** Forgets the loaded managers. */
    fun clear() {
        ZeusRoom.updateManagers(emptyList())
    }
}
