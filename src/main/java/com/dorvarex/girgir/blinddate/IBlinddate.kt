/*
 * Declares the blind-date room contract: entering and leaving rooms, querying role, seat and live
 * state, sharing, navigating into a room, and fetching channel, emotion and guard gift data. The
 * axis binder for this interface returns BlinddateApiImpl.
 */
package com.dorvarex.girgir.blinddate

import android.app.Activity
import android.content.Context

import com.dorvarex.girgir.share.api.ShowType
import com.yy.liveplatform.proto.nano.LpfLiveroomtemplateV2

import java.util.HashMap

import tv.athena.live.base.arch.IComponentApi

interface IBlinddate {
    fun enterCurrentRoom(context: Context)
    /**
     * The callback is optional and defaults to null, so callers may ignore the Boolean outcome.
     */
    fun leaveCurrentRoom(callback: ((Boolean) -> Unit)? = null)
    fun amIOpenLive(): Boolean
    fun amIOnMicSeat(): Boolean
    fun roomAnchorCheck(targetSid: Long?): Boolean
    fun isInBlinddateRoom(): Boolean
    fun getRoomRole(): Int
    fun setIsInBlinddateRoom(bindate: Boolean, from: Int)
    fun showShareDialog(activity: Activity)
    /**
     * schemeUri defaults to empty, showType to ShowType.LINK and isFromLiveRoom to false, so
     * callers may pass only the first seven arguments.
     */
    fun showShareDialog(
            activity: Activity,
            url: String,
            title: String,
            imageUrl: String,
            channel: String,
            type: Int,
            description: String,
            schemeUri: String = "",
            showType: ShowType = ShowType.LINK,
            isFromLiveRoom: Boolean = false
    )

    fun getChatRoomUsersMaxSize(): Int
    fun getRoomSid(): Long
    fun onUserLogout()
    fun getMP3AnswerPhone(): String
    fun getMP3Phone(): String
    fun curRoomLiveMode(): Int
    fun getRoomTitle(): String
    /**
     * Only context and from are required. sid defaults to 0, position to "-1" and all four flags
     * to false, while the nullable types also accept an explicit null.
     */
    fun toBlinddate(
            context: Context,
            from : String,
            sid: Long? = 0L,
            position: String? = "-1",
            requestSeat: Boolean? = false,
            showBeautyPrepare : Boolean? = false,
            showGift : Boolean? = false,
            showChatRoom : Boolean? = false
    )
    fun showGuideApplyMicCompoent(context: Context)
    fun isInFreeChatRoom(): Boolean
    fun isResumeFromMinimize(): Boolean

    /**
     * Returns the component API of the requested class, typed to it, or null.
     */
    fun <T : IComponentApi> getLiveComponentApi(apiClass: Class<T>): T?

    fun fetchChannelInfoList(channelTypes: IntArray, roleIds: IntArray, callback: (resp: LpfLiveroomtemplateV2.GetChannelListResp) -> Unit)

    fun fetchRoomEmotions()

    /**
     * The map for toUid, with String keys and Long values, is handed to the callback.
     */
    fun getGuardGiftExtendMap(toUid: Long, callback: (map: HashMap<String, Long>) -> Unit)

    fun hasJoinRoom(): Boolean

    fun hasJoinMediaRoom(): Boolean

    fun openGiftBar(): Boolean
}
