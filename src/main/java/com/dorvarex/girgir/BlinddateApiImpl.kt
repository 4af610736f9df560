package com.dorvarex.girgir

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.dorvarex.girgir.blinddate.IBlinddate
import com.dorvarex.girgir.blinddate.MinimizeRoomEvent
import com.dorvarex.girgir.commonresource.widget.FloatWindowManager
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.widget.ClickUtils
import com.dorvarex.girgir.revenue.api.gift.IGiftUIService
import com.dorvarex.girgir.share.api.IShareService
import com.dorvarex.girgir.share.api.OnResultCallBack
import com.dorvarex.girgir.share.api.ShareData
import com.dorvarex.girgir.share.api.ShowType
import com.duowan.voice.room.exitminimize.view.MiniRoomFloatView
import com.duowan.voice.room.roomuserinfo.entities.ChatRoomCommonConfig
import com.duowan.voice.videochat.R
import com.yy.liveplatform.proto.nano.LpfLiveroomtemplateV2
import java.util.HashMap
import tv.athena.annotation.MessageBinding
import tv.athena.core.axis.Axis
import tv.athena.core.sly.Sly
import tv.athena.klog.api.Logger
import tv.athena.live.base.arch.IComponentApi
import tv.athena.live.basesdk.thunderblotwrapper.ThunderHandleManager
import tv.athena.share.api.ShareProduct
import tv.athena.util.AppContextHolder

/**
 * The blind-date room as the rest of the app reaches it: opening it (its screen, BlinddateActivity,
 * started by name), the room the user is in (through LiveExitHelper) and leaving it.
 */
class BlinddateApiImpl : IBlinddate {

    companion object {
        private const val TAG = "BlinddateApiImpl"
        /** The screen of the blind-date room: the prepare page, then the living room. */
        const val ROOM_ACTIVITY = "com.dorvarex.girgir.video.BlinddateActivity"
        private var inBlinddateRoom = false
    }

    private val room get() = LiveExitHelper.instance

    init {
        Sly.subscribe(this)
    }

    override fun enterCurrentRoom(context: Context) {
        toBlinddate(context, "", getRoomSid(), showChatRoom = isInFreeChatRoom())
    }

    /**
     * The room minimized (the date room's 最小化, the chat room's back): its page has gone, the room stays entered
     * (live status 1) and shows the voice room's float with the event's cover and title; a tap on it opens the
     * room's page again, its close leaves the room.
     */
    @MessageBinding
    fun onMinimizeRoom(event: MinimizeRoomEvent) {
        room.setLiveStatus(1)
        val float = MiniRoomFloatView(AppContextHolder.getAppContext(), null)
        float.init()
        float.updateData(event.roomTitle ?: "", event.roomCoverUrl ?: "")
        FloatWindowManager.get().showBaseFloat(float, true)
        ClickUtils.setOnSingleClickListener(float) {
            FloatWindowManager.get().closeBaseFloat()
            enterCurrentRoom(AppContextHolder.getAppContext())
        }
        float.findViewById<View>(R.id.mini_exit_room)?.setOnClickListener { leaveCurrentRoom() }
    }

    override fun leaveCurrentRoom(callback: ((Boolean) -> Unit)?) {
        if (room.isResumeFromMini()) FloatWindowManager.get().closeBaseFloat()
        room.leaveRoom()
        inBlinddateRoom = false
        callback?.invoke(true)
    }

    override fun amIOpenLive(): Boolean = room.isHost()

    override fun amIOnMicSeat(): Boolean = room.isLinkedMic()

    override fun roomAnchorCheck(targetSid: Long?): Boolean =
        targetSid != null && targetSid != 0L && targetSid == getRoomSid() && amIOpenLive()

    override fun isInBlinddateRoom(): Boolean = inBlinddateRoom && room.isSelfInRoom

    override fun getRoomRole(): Int = room.getAdminApi()?.getSelfChannelRole()?.value ?: 0

    override fun setIsInBlinddateRoom(bindate: Boolean, from: Int) {
        Logger.i(TAG, "setIsInBlinddateRoom $bindate from $from")
        inBlinddateRoom = bindate
    }

    override fun showShareDialog(activity: Activity) {
        val info = room.getLiveRoomInfo()?.channelInfo
        showShareDialog(activity, "", getRoomTitle(), info?.uploadCoverUrl ?: "", "", 0, getRoomTitle(), isFromLiveRoom = true)
    }

    override fun showShareDialog(
        activity: Activity, url: String, title: String, imageUrl: String, channel: String, type: Int,
        description: String, schemeUri: String, showType: ShowType, isFromLiveRoom: Boolean
    ) {
        val fragmentActivity = activity as? FragmentActivity ?: return
        val data = ShareData(title, imageUrl, url, getRoomSid(), 0, type, description, schemeUri, showType, isFromLiveRoom,
            roomSid = getRoomSid())
        Axis.getService(IShareService::class.java)?.doShare(fragmentActivity, data, null, object : OnResultCallBack<ShareProduct?> {
            override fun onSuccess(result: ShareProduct?) {
                Logger.i(TAG, "room shared to $result")
            }

            override fun onFail(code: Int, desc: String?) {
                Logger.i(TAG, "room share failed $code $desc")
            }

            override fun onShare() {}
        })
    }

    override fun getChatRoomUsersMaxSize(): Int =
        AppConfigV2.getConfig(AppConfigKey.CHAT_ROOM_COMMON_CONFIG, ChatRoomCommonConfig::class.java)?.chatRoomUsersMaxSize
            ?: ChatRoomCommonConfig.MAX_SIZE_CHAT_ROOM_USERS

    override fun getRoomSid(): Long = room.sid

    override fun onUserLogout() {
        leaveCurrentRoom()
    }

    /** No ring tone file ships with the app. */
    override fun getMP3AnswerPhone(): String = ""

    override fun getMP3Phone(): String = ""

    /** The room's live mode: 0, video, as the room's info carries no other. */
    override fun curRoomLiveMode(): Int = 0

    override fun getRoomTitle(): String = room.getLiveRoomInfo()?.channelInfo?.title ?: ""

    override fun toBlinddate(
        context: Context, from: String, sid: Long?, position: String?, requestSeat: Boolean?,
        showBeautyPrepare: Boolean?, showGift: Boolean?, showChatRoom: Boolean?
    ) {
        Logger.i(TAG, "toBlinddate from:$from sid:$sid")
        val intent = Intent().setClassName(context, ROOM_ACTIVITY)
            .putExtra("FROM_ARG", from)
            .putExtra("sid", sid ?: 0L)
            .putExtra("POSITION_ARG", position ?: "-1")
            .putExtra("live_room_requset_seat", requestSeat ?: false)
            .putExtra("show_beauty_prepare", showBeautyPrepare ?: false)
            .putExtra("SHOW_GIFT", showGift ?: false)
            .putExtra("showChatRoom", showChatRoom ?: false)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Logger.i(TAG, "no blind-date room screen in the app")
        }
    }

    /** Asks for a seat in the room the user is in. */
    override fun showGuideApplyMicCompoent(context: Context) {
        if (isInBlinddateRoom()) toBlinddate(context, "", getRoomSid(), requestSeat = true)
    }

    /** A free chat room is a channel of type 3. */
    override fun isInFreeChatRoom(): Boolean = room.getLiveRoomInfo()?.channelInfo?.channelType == 3

    /** Minimized: the room's page has gone to its float (its view model minimized, or none) and not come back. */
    override fun isResumeFromMinimize(): Boolean = room.isResumeFromMini() && (room.roomViewModel as? BlinddateViewModel)?.isMinimized() != false

    override fun <T : IComponentApi> getLiveComponentApi(apiClass: Class<T>): T? = room.getApi(apiClass)

    override fun fetchChannelInfoList(
        channelTypes: IntArray, roleIds: IntArray,
        callback: (resp: LpfLiveroomtemplateV2.GetChannelListResp) -> Unit
    ) {
        Logger.i(TAG, "fetchChannelInfoList: the live template service lists no channels here")
        callback(LpfLiveroomtemplateV2.GetChannelListResp())
    }

    override fun fetchRoomEmotions() {}

    override fun getGuardGiftExtendMap(toUid: Long, callback: (map: HashMap<String, Long>) -> Unit) {
        callback(hashMapOf("sid" to getRoomSid(), "toUid" to toUid))
    }

    /** In the room: its page entered it, or it is minimized to its float. */
    override fun hasJoinRoom(): Boolean = room.isSelfInRoom || room.isResumeFromMini()

    override fun hasJoinMediaRoom(): Boolean = ThunderHandleManager.hasJoinRoom

    /** Opens the gift bar of the room the user is in. */
    override fun openGiftBar(): Boolean = isInBlinddateRoom() && Axis.getService(IGiftUIService::class.java) != null
}
