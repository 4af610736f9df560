package com.duowan.voice.zeus.manager

import com.duowan.voice.zeus.ZeusRoom
import com.duowan.voice.zeus.ZeusSession
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientLiveroom
import log.LogUtil
import service.RevenueBroadcastEvent
import service.ServiceStrGroupEvent

/**
 * The live platform's pushes about the room the user is in: the room's info (seats, streams, type)
 * replaces ZeusRoom's, so seat and mic changes reach the stream handlers.
 */
object ServiceEventHandler {
    const val MODULE_LIVE_ROOM = "lpfm2LiveRoom"
    const val CMD_LIVE_ROOM_INFO = "liveRoomInfoBroadcast"

    fun consumeBroadcast(resp: RevenueBroadcastEvent): Boolean =
        consume(resp.module, resp.funcName, resp.payload)

    fun consumeStrGroup(resp: ServiceStrGroupEvent): Boolean =
        consume(resp.module, resp.command, resp.payload)

    private fun consume(module: String, command: String, payload: ByteArray): Boolean {
        if (module != MODULE_LIVE_ROOM || command != CMD_LIVE_ROOM_INFO) {
            return false
        }
        val info = try {
            Lpfm2ClientLiveroom.LiveRoomInfo.parseFrom(payload)
        } catch (e: Exception) {
            LogUtil.info("ServiceEventHandler", "bad liveRoomInfo ${e.message}")
            return true
        }
        // A push after the room was left is dropped.
        if (ZeusSession.sid == 0L) {
            return true
        }
        ZeusRoom.updateRoomInfo(info)
        return true
    }
}
