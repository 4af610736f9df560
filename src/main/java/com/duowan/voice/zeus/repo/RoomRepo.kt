package com.duowan.voice.zeus.repo

import com.duowan.voice.room.operate.RoomConsole
import com.duowan.voice.zeus.ZeusRoom
import com.duowan.voice.zeus.ZeusSession
import auth.IdGenerator
import log.LogUtil
import service.PushMessage
import service.ServiceStrGroupEvent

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

    /** A change of the room's roles (managers set or removed) loads them afresh; other events are left. */
    fun consumeStrGroupEvent(event: ServiceStrGroupEvent): Boolean {
        if (event.module != MODULE_CHANNEL || event.command != CMD_ROLE_CHANGED) {
            return false
        }
        LogUtil.info(TAG, "roles changed in ${ZeusSession.sid}")
        load()
        return true
    }

    /** The user was put out of the room: the room is left and its page closed. */
    fun handleUserKicked(event: PushMessage) {
        LogUtil.info(TAG, "kicked from ${ZeusSession.sid} (${event.payload.size} bytes)")
        RoomConsole.closeLink(IdGenerator.currentUid(), true)
    }

    companion object {
        private const val TAG = "RoomRepo"
        const val MODULE_CHANNEL = "lpfm2Channel"
        const val CMD_ROLE_CHANGED = "updateUserRoleBroadcast"
    }
}
