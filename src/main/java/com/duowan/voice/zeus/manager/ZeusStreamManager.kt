/*
 * Compares each new mic stream list from the live room with the one ZeusRoom held before, matching
 * entries by user uid, and tells registered handlers which streams appeared, left or changed.
 * Every report goes through notifyHandlers, which calls handlers first, may then send an in-room
 * invite, and pushes the local user's seat to the media store. updateFromBroadcast only stores
 * data, while dispatchStreamAdded reports a single stream as added.
 */
package com.duowan.voice.zeus.manager

import com.duowan.voice.room.operate.RoomConsole
import com.duowan.voice.room.roomlink.LinkInviteStatus
import com.duowan.voice.zeus.ZeusHelper
import com.duowan.voice.zeus.ZeusRoom
import com.dorvarex.girgir.store.IMediaStore
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientLiveroom
import log.LogUtil
import app.axis.AxisServices
import auth.IdGenerator

object ZeusStreamManager {

    @JvmField
    val handlers = mutableListOf<OnStreamHandler>()

    /**
     * In every call shown, streamIndex and seatIndex both receive the entry's seat index.
     */
    fun interface OnStreamHandler {
        fun onChanged(streamIndex: Int, seatIndex: Int, isAdded: Boolean, stream: Lpfm2ClientLiveroom.InterconnectInfo)
    }

    /**
     * Removing first keeps one copy per handler and moves a re-added handler to the end of the
     * call order.
     */
    fun addHandler(handler: OnStreamHandler) {
        handlers.remove(handler)
        handlers.add(handler)
    }

    fun removeHandler(handler: OnStreamHandler) {
        handlers.remove(handler)
    }

    fun notifyHandlers(
        list: List<OnStreamHandler>,
        streamIndex: Int,
        seatIndex: Int,
        isAdded: Boolean,
        micInfo: Lpfm2ClientLiveroom.InterconnectInfo
    ) {
        // The invite and own-seat dispatch below run once per change, however many handlers
        // are registered.
        for (handler in list) {
            handler.onChanged(streamIndex, seatIndex, isAdded, micInfo)
        }

        // Invites go only for added entries while the room is free for a mic; linkStatus 1 sends
        // LINKING and any other value INVITE, so a departed entry marked 2 sends INVITE.
        if (isAdded) {
            if (ZeusHelper.isRoomFreeForMic()) {
                val targetUid = micInfo.user.uid
                if (micInfo.linkStatus == 1) {
                    RoomConsole.sendInRoomInvite(targetUid, LinkInviteStatus.LINKING)
                } else {
                    RoomConsole.sendInRoomInvite(targetUid, LinkInviteStatus.INVITE)
                    ZeusRoom.linkUserListLiveData
                }
            }

        }
        val selfuid = IdGenerator.getUid()
        if (selfuid == micInfo.user?.uid) {
            // 把自己的麦位信息同步给mediastore
            val mediaStore = AxisServices.getService(IMediaStore::class.java)
            // A missing user or seat is sent as uid 0 or position -1.
            mediaStore?.dispatchSelfMicInfo(Pair(micInfo.user?.uid ?: 0L, micInfo.seat?.position ?: -1))
        }
    }

    fun updateStreams(it: Lpfm2ClientLiveroom.LiveRoomInfo, operatorUid: Long) {

        LogUtil.info(
            "ZeusModule",
            "updateStream before${ZeusRoom.getMicStreamInfoList().size} after=${it.interconnectInfos?.size} "
        )
        val handlerList = handlers
        // Read before setMicStreamInfos stores the new list, so the diff runs against the previous
        // state.
        val oldList = ZeusRoom.getMicStreamInfoList()
        ZeusRoom.setMicStreamInfos(it.interconnectInfos.toList())

        val newList = it.interconnectInfos.toList()

        // An old entry with no uid match is reported with isAdded true after its linkStatus
        // becomes 2; with a non-zero operatorUid, a still-present entry of that uid is reported
        // with its old data and may be reported again below.
        oldList.forEach { old ->
            val index = old.seat.index
            val newUser = findStreamByUid(newList, old.user.uid)
            if (newUser == null) {
                old.linkStatus = 2
                LogUtil.info("ZeusModule", "流管 下线 $index ${old.user.nickName} ${old.user.uid}")
                notifyHandlers(handlerList, index, index, true, old)
            } else if (operatorUid != 0L) {
                if (old.user?.uid == operatorUid) { // 自己发起的
                    LogUtil.info("ZeusModule", "流管 主动变 $index ${old.user.nickName} ${old.user.uid}")
                    notifyHandlers(handlerList, index, index, false, old)
                }
            }
        }

        // A matched entry is reported when audio, media type, video or link status differ, or
        // otherwise when its seat moved: uid 7 going from seat 1 to 3 with equal states is
        // reported once with index 3.
        newList.forEach { new ->
            val index = new.seat.index
            val old = findStreamByUid(oldList, new.user.uid)
            if (old == null) {
                LogUtil.info("ZeusModule", "流管 上线 $index ${new.user.nickName} ${new.user.uid}")
                notifyHandlers(handlerList, index, index, true, new)
            } else {
                if (old.audioState == new.audioState
                    && old.mediaType == new.mediaType
                    && old.videoState == new.videoState
                    && old.linkStatus == new.linkStatus
                    && old.user.uid == new.user.uid
                ) {
                    if (old.seat.index != new.seat.index)
                    {
                        LogUtil.info("ZeusModule", "流管 位置有变化 $index ${new.user.nickName} ${new.user.uid}")
                        notifyHandlers(handlerList, index, index, false, new)
                    }
                } else {
                    LogUtil.info("ZeusModule", "流管 音视频有变化 $index ${new.user.nickName} ${new.user.uid}")
                    notifyHandlers(handlerList, index, index, false, new)
                }
            }
        }
    }

    fun findStreamByUid(
        list: List<Lpfm2ClientLiveroom.InterconnectInfo>,
        uid: Long
    ): Lpfm2ClientLiveroom.InterconnectInfo? {
        // A uid of 0 or less never matches, so such entries are reported as leaving and as added
        // on every update.
        for (target in list) {
            // uid为0的不参与匹配
            if (target.user.uid == uid && uid > 0) {
                return target
            }
        }
        return null
    }

    fun updateFromBroadcast(info: Lpfm2ClientLiveroom.LiveRoomInfo?) {
        LogUtil.debug("ZeusModule", "updateFormBroadcast $info")
        // Null input is ignored, and the list is replaced without notifying any handler.
        info?.let {
            ZeusRoom.roomInfoLiveData.value=it
            ZeusRoom.setMicStreamInfos(it.interconnectInfos.toList())
        }
    }

    fun dispatchStreamAdded(micInfo: Lpfm2ClientLiveroom.InterconnectInfo) {
        val handlerList = handlers
        val index = micInfo.seat.index
        notifyHandlers(handlerList, index, index, true, micInfo)
    }
}
