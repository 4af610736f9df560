package com.duowan.voice.room

import android.content.Context
import auth.UserSession
import axis.ServiceHub
import com.dorvarex.girgir.blinddate.IBlinddate
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.video.living.seat.SeatListView
import com.duowan.voice.videochat.api.ChatParams
import com.duowan.voice.videochat.api.IMediaCenter
import com.duowan.voice.videochat.utils.toUserInfo
import com.girgir.proto.nano.GirgirUser
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientUser
import log.LogUtil
import roomtype.RoomTypeMapper
import storage.AppStorage
import roomconfig.RoomConfigStore

/**
 * The app's way into the voice room: one's own room (sid 0 opens the start-live page, the room type
 * the owner chose last) or another user's room by its sid; a date room is handed to the blind-date page.
 */
class MediaCenterImpl : IMediaCenter {
    override fun startLive(context: Context?, startFrom: String, sid: Long, matchRoomPosition: String, liveBzType: Int?) {
        LogUtil.info(TAG, "startLive from:$startFrom sid:$sid type:$liveBzType")
        val type = liveBzType ?: AppStorage.getConfigStore()?.getInt(RoomConfigStore.KEY_ROOM_TYPE, 0) ?: 0
        // A date or chat room minimized to its float is left first, as a date room's page does.
        ServiceHub.getService(IBlinddate::class.java)?.takeIf { it.isResumeFromMinimize() }?.leaveCurrentRoom()
        LiveRoomActivity.startLiveRoom(ChatParams(false, UserSession.getUid(), sid, RoomTypeMapper.fromValue(type)))
    }

    override fun startLiveRoom(context: Context?, startFrom: String) = startLive(context, startFrom)

    override fun enterRoom(context: Context?, startFrom: String, sid: Long, autoJoin: Boolean, roomType: Int) {
        LogUtil.info(TAG, "enterRoom from:$startFrom sid:$sid autoJoin:$autoJoin type:$roomType")
        // No sid: one's own room, through the start-live page.
        if (sid == 0L) return startLive(context, startFrom)
        // A date room (a blind-date live type that no voice room has) opens the blind-date page.
        if (roomType in DATE_ROOM_TYPES) {
            ServiceHub.getService(IBlinddate::class.java)?.toBlinddate(context ?: AppContextHolder.getAppContext(), startFrom, sid)
            return
        }
        ServiceHub.getService(IBlinddate::class.java)?.takeIf { it.isResumeFromMinimize() }?.leaveCurrentRoom()
        LiveRoomActivity.startLiveRoom(ChatParams(false, 0L, sid, RoomTypeMapper.fromValue(roomType)))
    }

    override fun convertUserInfo(user: Any?): GirgirUser.UserInfo? = when (user) {
        is GirgirUser.UserInfo -> user
        is Lpfm2ClientUser.UserInfo -> user.toUserInfo()
        else -> null
    }

    companion object {
        private const val TAG = "MediaCenterImpl"

        /** The blind-date room's group and video types; its one-group 1 and audio 9 are voice room types too. */
        private val DATE_ROOM_TYPES = intArrayOf(SeatListView.doubleGroupLive(), SeatListView.fourGroupLive(), SeatListView.videoLive())
    }
}
