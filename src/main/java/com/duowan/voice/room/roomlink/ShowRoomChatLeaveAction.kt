/*
 * When invoked, asks RoomConsole to leave the room for the current uid from IdGenerator.
 */
package com.duowan.voice.room.roomlink

import auth.IdGenerator
import com.duowan.voice.room.operate.RoomConsole

internal object ShowRoomChatLeaveAction : () -> Unit {
    override fun invoke() {
        RoomConsole.leaveRoom(IdGenerator.currentUid())
    }
}
