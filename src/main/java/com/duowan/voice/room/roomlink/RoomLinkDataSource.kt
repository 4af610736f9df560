/*
 * Runs a multi-seat voice and video room for the current user: entering the channel, starting and
 * stopping live, applying for and cancelling a seat, sending, accepting and refusing link invites,
 * switching seat layouts and live modes, and toggling camera and mic. The UI reads state through
 * the MutableLiveData fields, and per-user invite states are kept in inviteStatusMap and copied
 * into roomMemberList. The init block subscribes to the message bus, configures the broadcast
 * component and registers the link-mic unicast listener; clearData undoes that setup and leaves
 * the broadcast group. Most steps send a request through the inherited component APIs and publish
 * the result from its callback. Because those callbacks call LiveData.setValue, they must arrive
 * on the main thread.
 */
package com.duowan.voice.room.roomlink

import android.content.Context
import android.media.AudioManager
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import com.duowan.voice.room.R
import com.duowan.voice.room.StatsReporter
import com.duowan.voice.room.chat.view.viewholder.ChatViewHolderType
import com.duowan.voice.room.utils.RoomUtils
import com.duowan.voice.videochat.VideoChatGroupIds
import com.duowan.voice.videochat.base.ChatParamsHolder
import com.duowan.voice.videochat.base.VideoChatDataSource
import com.duowan.voice.videochat.base.VideoChatSession
import com.duowan.voice.videochat.link.InviteExtend
import com.duowan.voice.videochat.link.LinkRequests
import com.duowan.voice.videochat.link.LinkStatus
import com.girgir.proto.nano.GirgirLiveplay
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.blinddate.ChatType
import com.dorvarex.girgir.blinddate.ILiveSdkHelper
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.crash.CrashReporter
import com.dorvarex.girgir.framework.setting.Env
import com.dorvarex.girgir.framework.setting.EnvSetting
import com.dorvarex.girgir.framework.util.ActivityTracker
import com.dorvarex.girgir.framework.util.BooleanUtil
import com.dorvarex.girgir.framework.util.GsonUtils
import com.dorvarex.girgir.framework.util.ResourceUtil
import com.dorvarex.girgir.framework.util.ToastUtil2
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.hiido.api.IReportCode
import com.dorvarex.girgir.hiido.api.ReportCodeURI
import com.dorvarex.girgir.login.IAccountService
import com.dorvarex.girgir.login.been.BindPhoneSuccessEvent
import com.dorvarex.girgir.login.been.OneKeyBindEvent
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.revenue.api.charge.IPaySource
import com.dorvarex.girgir.revenue.api.charge.IPayUIService
import com.dorvarex.girgir.service.request.GroupRequestSender
import com.google.gson.Gson
import com.thunder.livesdk.ThunderVideoEncoderConfiguration
import com.yy.liveplatform.proto.nano.LpfLiveinfo
import com.yy.liveplatform.proto.nano.LpfLiveinterconnect
import com.yy.liveplatform.proto.nano.LpfLiveroomtemplateV2
import com.yy.liveplatform.proto.nano.LpfMedia
import com.yy.liveplatform.proto.nano.LpfUser
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import tv.athena.annotation.MessageBinding
import auth.UserSession
import app.axis.AxisCenter
import app.log.LogFacade
import tv.athena.live.api.IDataCallback
import tv.athena.live.api.admin.AdminApi
import tv.athena.live.api.broadcast.IBroadcastComponentApi
import tv.athena.live.api.broadcast.bean.StartLiveParams
import tv.athena.live.api.callback.QueryChatDisableUserCallback
import tv.athena.live.api.channel.ChannelApi
import tv.athena.live.api.channel.IChannelService
import tv.athena.live.api.link_mic.ILinkMicService
import tv.athena.live.api.wath.WatchComponentApi
import tv.athena.live.base.manager.ComponentConfig
import tv.athena.live.base.manager.LiveRoomComponentManager
import tv.athena.live.component.videoeffect.IVideoEffectService
import tv.athena.util.FP
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt

/**
 * Implements IRoomLinkDS on top of VideoChatDataSource. sid, chatType, the watch, broadcast,
 * link-mic, admin and channel APIs, and the music, chat and revenue data sources used below are
 * not declared in this class, so they come from its supertypes and may be null.
 */
open class RoomLinkDataSource : VideoChatDataSource(), IRoomLinkDS {

    companion object

    var isReady = false

    /**
     * Set by applyLink before any of its guards run, so a later bind-phone event can retry
     * applyLink with the seat position the user first asked for.
     */
    private var applyPosition: Int? = null

    /**
     * Wall-clock millis of the last invite-result unicast for this room;
     * getInviteInterConnectResultTime returns it so callers can judge how recent inviteResult is.
     */
    var inviteResultTime: Long = 0

    /**
     * Becomes true after either bind-phone event. From then on applyLink skips its phone check,
     * but acceptInviteRequest still asks IUserService each time.
     */
    private var phoneBound = false

    /**
     * Created on first use. onKickOut uses it to run closeLink on the main dispatcher.
     */
    private val mScope: CoroutineScope by lazy { MainScope() }

    /**
     * member data
     */
    val roomData = MutableLiveData<GirgirLiveplay.RoomData>()
    /**
     * Set true just before applyLink sends its request and kept true after a successful send.
     * Failure, cancelApplyLink, accepting or refusing an invite set it false, and a true value
     * makes applyLink refuse a second attempt.
     */
    val applying = MutableLiveData(false)//申请上麦状态
    /**
     * Mirrors the isEnable flag of the last takeMic call. It is set before the request is sent,
     * not after the server confirms it.
     */
    val linking = MutableLiveData(false)
    /**
     * Set true only by closeLink when the current user closes with isFinishActivity true.
     */
    val finishing = MutableLiveData<Boolean>()
    /**
     * Set true by checkPassword when channel entry reports a password case and no password was
     * passed in.
     */
    val noticeFlag = MutableLiveData<Boolean>()

    /**
     * Holds the seat-type value set by switchSeatType, or the previous chat type after a failed
     * server switch.
     */
    val seatType = MutableLiveData<Int>()
    /**
     * Filled only when joinRoom gets code 1 with reason "2"; it falls back to 0 when the response
     * carries no value.
     */
    val kickOutExpireAt = MutableLiveData<Long>()

    /**
     * Receives the response extend string when joinRoom gets a code other than 0, 1 or 2.
     */
    val extend = MutableLiveData<String>()

    /**
     * Starts at 1. getRoomLiveMode sets 2 for non-KTV rooms when the video-mode config is on, and
     * switchLiveMode sets it optimistically. startLive and sendInRoomInvite read it, and mode 2
     * maps to media type 0 while any other mode maps to 1.
     */
    var liveMode: Int = 1

    /**
     * 1 when the room data holds an empty apply list, otherwise 0. A missing roomData value or a
     * null list also gives 0, because isEmpty()==true is then false.
     */
    private val showPosition = MutableLiveData<Int>()
    /**
     * Maps uid to invite status. INVITE is never stored: updateLinkInviteStatus removes the key
     * instead. The map is not observable, so observers see changes only when they are copied into
     * roomMemberList.
     */
    val inviteStatusMap = mutableMapOf<Long, LinkInviteStatus>()
    val roomMemberList = MutableLiveData<List<UserInfoWithLinkStatus>>()
    val receiveInvite =
        MutableLiveData<LpfLiveinterconnect.InviteLiveInterconnectUnicast>()//收到连麦邀请信息
    val inviteResult =
        MutableLiveData<LpfLiveinterconnect.InviteLiveInterconnectResultUnicast>()
    private val downMicUc = MutableLiveData<Long>()
    /**
     * Seconds before an INVITED status falls back to INVITE. A successful invite response replaces
     * it with the server's waitSeconds, which affects only timers started after that.
     */
    private var inviteTimeout = 30
    /**
     * PRE from construction, and LIVING after startLive succeeds or joinRoom returns code 0.
     */
    val linkStatusData = MutableLiveData<LinkStatus>()
    val channelInfoData = MutableLiveData<LpfLiveinfo.ChannelLiveInfo>()//频道信息
    val owUserInfoData = MutableLiveData<LpfUser.UserInfo>()//房主信息
    val previewPrepare = MutableLiveData<Boolean>()

    /**
     * Registered in init and again each time getRecieveLinkInviteUnicastData or
     * getInviteInterConnectResult runs; clearData removes it. Whether repeated adds create
     * duplicates depends on ILinkMicService.
     */
    private val linkMicListener = object : ILinkMicService.LinkMicUnicastListener {
        override fun onApplyConnectListUpdated(info: LpfLiveinterconnect.ApplyConnectUpdateUnicast) {
            LogFacade.info("RoomLinkDataSource", "onApplyConnectListUpdated, info$info")
        }

        override fun onInviteLiveInterconnect(info: LpfLiveinterconnect.InviteLiveInterconnectUnicast) {
            LogFacade.info(
                "RoomLinkDataSource",
                "onInviteLiveInterconnect, inviteId = ${info.inviteId}," +
                        " invite user = ${info.inviteUserInfo?.user?.uid}, " +
                        "invite name = ${info.inviteUserInfo?.user?.nickName}" +
                        "invite sid = ${info.inviteUserInfo?.sid}"
            )

            // Invites addressed to another room sid are only logged; only invites for this room
            // reach receiveInvite.
            if (info.inviteUserInfo?.sid == sid) {
                receiveInvite.value = info
            }
        }

        override fun onInviteLiveInterconnectResult(info: LpfLiveinterconnect.InviteLiveInterconnectResultUnicast) {
            LogFacade.info("RoomLinkDataSource", "onInviteLiveInterconnectResult, info$info")
            if (info.inviteUserInfo.sid == sid) {
                // The time is stored before the value is published, so an observer that reads
                // getInviteInterConnectResultTime on the change sees the matching timestamp.
                inviteResultTime = System.currentTimeMillis()
                inviteResult.value = info
            }
        }

        override fun onLiveInterconnectEnd(info: LpfLiveinterconnect.LiveInterconnectEndUnicast) {
            LogFacade.info("RoomLinkDataSource", "onLiveInterconnectEnd, info$info")
            // Reacts only to the end entry for this sid whose user uid equals UserSession.getUid(), and only
            // KTV rooms show a toast.
            val findTarget = info.updateConnectInfos.firstOrNull {
                it.sid == sid && it.user.uid == UserSession.getUid()
            }
            // The result is used only for its presence: rooms other than KTV take no action even
            // when the current user's entry is found.
            findTarget?.let {
                when (chatType) {
                    ChatType.LIVE_ROOM_KTV -> {
                        ToastUtil2.showToast(R.string.chat_self_mic_kicked_by_singing)
                    }
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * Groups sixteen of the LiveData fields so they can be handled together; downMicUc is not in
     * it. It must stay below those declarations, because Kotlin runs property initializers in
     * order and any field declared later would still be null here.
     */
    val liveDataArray = arrayOf<MutableLiveData<out Any>>(
        roomData, applying, linking, finishing, noticeFlag, seatType, kickOutExpireAt, extend,
        showPosition, roomMemberList, receiveInvite, inviteResult, linkStatusData, channelInfoData, owUserInfoData, previewPrepare
    )

    /**
     * Assigned once in init; stays null when ILiveSdkHelper is not available.
     * getRoomComponentManager returns it.
     */
    val componentManager: LiveRoomComponentManager?

    init {
        // Needed for the @MessageBinding methods below to receive events; clearData unsubscribes.
        tv.athena.core.sly.Sly.subscribe(this)
        LogFacade.debug("RoomLinkDataSource", "sly subscribe $this")
        val config = ComponentConfig.Builder().allComponent().build()
        val liveSdkHelper =
            AxisCenter.getService(ILiveSdkHelper::class.java)
        componentManager =
            liveSdkHelper?.initComponentDefaults(sid.toString(), config.components)
        // Broadcast settings are applied here, before any startLive call. Each call is skipped
        // silently when broadcastApi is null.
        broadcastApi?.setRemotePlayType(1)
        broadcastApi?.setVideoEncoderConfig(
            ThunderVideoEncoderConfiguration(
                3, 1
            )
        )

        broadcastApi?.setRoomMode(1)
        // The video effect service is initialised once per data source, and only if it is
        // available.
        AxisCenter.getService(IVideoEffectService::class.java)?.apply {
            init()
        }
        broadcastApi?.enableCaptureVolumeIndication(1500, 0, 0, 0)
        broadcastApi?.enableAudioVolumeIndication(1500, 0, 0, 0)

        // Every new data source starts in PRE, whatever link state the previous room left behind.
        linkStatusData.value = LinkStatus.PRE
        AxisCenter.getService(ILinkMicService::class.java)
            ?.addLinkMicUnicastListener(linkMicListener)
    }

    /**
     * Matches mediaStreamUid, a String, against the string form of UserSession.getUid(). Returns null when no
     * seat matches; the first match wins.
     */
    val selfMicInfo: LpfLiveroomtemplateV2.LiveInterconnectStreamInfo?
        get() {
            return watchApi?.micInfos?.values?.firstOrNull { info ->
                info.mediaStreamUid == UserSession.getUid().toString()
            }
        }

    /**
     * Called after the mic is muted through operateMic. During the user's own music round the
     * local stream keeps running with source type 1, so the song is still sent. Otherwise the
     * local audio stream stops and synMicVolume(false) carries the voice-call volume over to the
     * music stream.
     */
    fun setMicCloseAudioSetting() {
        val isMusicRound = musicDS?.isSelfMusicRoundData()?.value
        if (isMusicRound == true) {//点歌后下麦，则主播保持麦克风模式
            LogFacade.info("RoomLinkDataSource", "setMicCloseAudioSetting stopLocalAudioStream false")
            broadcastApi?.setAudioSourceType(1)
            broadcastApi?.stopLocalAudioStream(false)
        } else {
            LogFacade.info("RoomLinkDataSource", "setMicCloseAudioSetting stopLocalAudioStream true")
            broadcastApi?.stopLocalAudioStream(true)
            synMicVolume(false)
        }
    }

    //上麦
    fun setMicOpenAudioSetting() {
        broadcastApi?.setAudioSourceType(2)
        broadcastApi?.stopLocalAudioStream(false)
        synMicVolume(true)
    }

    /**
     * Runs from both stopChat callbacks, so the session and chat params are released whether
     * stopLive succeeds or fails.
     */
    fun destroyDataSourceAndComponent() {
        LogFacade.info("LinkDataSource", "destroyDataSourceAndComponent")
        VideoChatSession.release()
        ChatParamsHolder.clear()
    }

    /**
     * Example: an apply list with two users gives 0, and an empty list gives 1. Called after
     * queryRoomMemberList refreshes the member list.
     */
    fun updateShowPosition() {
        if (roomData.value?.applyUserInfoList?.isEmpty() == true) {
            showPosition.value = 1
        } else {
            showPosition.value = 0
        }
    }

    /**
     * Returns true only when the current activity is a FragmentActivity and the account service
     * accepts the bind request. Callers then stop and wait for a bind event. Request code 3 is the
     * code the bind events route to applyLink.
     */
    private fun tryOneKeyBind(): Boolean {
        ActivityTracker.getCurrentActivity()?.let {
            if (it is FragmentActivity) {
                return AxisCenter
                    .getService(IAccountService::class.java)?.oneKeyBind(
                        it,
                        3
                    ) ?: false
            }
        }
        return false
    }

    /**
     * A non-empty password means the password the user entered was rejected, so the user is told
     * and the room is closed. An empty one means a password is needed, which is signalled through
     * noticeFlag.
     */
    private fun checkPassword(password: String?) {
        if (!TextUtils.isEmpty(password)) {
            ToastUtil2.showToastText(ResourceUtil.getString(R.string.common_password_error))
            closeLink(UserSession.getUid(), true)
        } else {
            noticeFlag.value = true
        }
    }

    /**
     * Only a target mode of 1 is handled. Using the labels operateMic logs, a seat in AV (0) drops
     * to audio (1) and a video-only seat (2) drops to none (3). Other media types and other target
     * modes leave the seat unchanged.
     */
    fun handleLiveModeChange(targetLiveMode: Int) {
        LogFacade.info("RoomLinkDataSource", "handleLiveModeChange targetLiveMode:$targetLiveMode")
        if (targetLiveMode == 1) {
            LogFacade.info("RoomLinkDataSource", "selfMicInfo?.mediaType: ${selfMicInfo?.mediaType}")
            when (selfMicInfo?.mediaType) {
                0 -> {
                    changeLiveMediaType(1)
                    synMicVolume(false)
                }
                2 -> {
                    changeLiveMediaType(3)
                    synMicVolume(true)
                }
            }
        }
    }

    private fun sendHiidoEvent(result: String) {
        // Maps the chat type to the seat-type string sent with the event; every type other than
        // the three listed reports "4".
        val seattype = when (chatType) {
            ChatType.LIVE_ROOM_7 -> "1"
            ChatType.LIVE_ROOM_5 -> "2"
            ChatType.LIVE_ROOM_KTV -> "3"
            else -> "4"
        }
        AxisCenter.getService(IHiido::class.java)
            ?.sendEvent("56007", "0002", result, seattype)
    }

    /**
     * Both steps run inside CrashReporter.runSafely, so an exception in logging or stopLive does
     * not propagate to the caller. The caller's callback runs only after
     * destroyDataSourceAndComponent.
     */
    fun stopChat(callback: com.dorvarex.girgir.commonresource.callback.IDataCallback<Int>?) {
        CrashReporter.runSafely({
            LogFacade.info("RoomLinkDataSource", "stopChat")
        })
        CrashReporter.runSafely({
            broadcastApi?.stopLive(null, false, object : IDataCallback<Int> {
                override fun onDataLoaded(result: Int) {
                    destroyDataSourceAndComponent()
                    callback?.onDataLoaded(result)
                }

                override fun onDataNotAvailable(errorCode: Int, desc: String) {
                    destroyDataSourceAndComponent()
                    callback?.onDataNotAvailable(errorCode, desc)
                }
            })
        })
    }

    /**
     * Sends a seat invite to another user. It first rejects users already live, then marks the
     * user as invited and picks the seat, then sends the request with a JSON extend and reports
     * the outcome through toasts, report codes and the optional callback.
     */
    fun sendInRoomInvite(
        userInfo: GirgirUser.UserInfo,
        inviteSourceType: Int?,
        position: Int?,
        replaceUid: Long? = 0,
        callback: com.dorvarex.girgir.commonresource.callback.IDataCallback<Int>? = null,
        isQuickJoin: Boolean? = false,
        isFree: Boolean? = true
    ) {
        //防止重复上麦
        LogFacade.info("RoomLinkDataSource", "sendInRoomInvite user = $userInfo")
        // A user already live on a seat gets no second invite; the toast is shown and no status
        // changes.
        val userLiveStatus = watchApi?.getLiveStatusByUid(userInfo.uid)
        if (userLiveStatus == true) {
            ToastUtil2.showToast(R.string.chat_user_already_shared_mic)
            return
        }

        // A user whose status is ACCEPT moves to ACCEPTED, and anyone else to INVITED. Both start
        // the timeout timer with the inviteTimeout value current at this point, before the server
        // can supply waitSeconds.
        if (inviteStatusMap[userInfo.uid] == LinkInviteStatus.ACCEPT) {
            updateLinkInviteStatus(userInfo.uid, LinkInviteStatus.ACCEPTED)
        } else {
            updateLinkInviteStatus(userInfo.uid, LinkInviteStatus.INVITED)
        }

        val channelInfo = watchApi?.liveRoomInfo?.channelInfo
        // Seat 1 is only read for channel type 2, since only that type can redirect the invite to
        // seat 1.
        val mic1Info = if (channelInfo?.channelType == 2) {
            watchApi?.getMicInfo(1)
        } else {
            null
        }
        var innerPosition = position ?: 0

        // Example: a channel-type-2 room with seat 1 at liveStatus 0 and a requested position of 4
        // sends position 1. In any other room the requested position is used, or 0 when none is
        // given.
        if (channelInfo?.channelType == 2 && mic1Info?.liveStatus == 0) {
            innerPosition = 1
        }

        // inviteSourceType defaults to 1. isFree goes through BooleanUtil.isTrue, which is true
        // only when the value is true.
        val extend = Gson().toJson(
            InviteExtend(
                inviteSourceType = inviteSourceType ?: 1,
                isFree = BooleanUtil.isTrue(isFree)
            )
        )

        LogFacade.info("RoomLinkDataSource", "sendInviteReq inviteUid${userInfo.uid} sid$sid position${position}liveMode${liveMode} replaceUid${replaceUid} extend$extend")
        linkMicApi?.sendInviteReq(
            userInfo.uid,
            sid,
            intArrayOf(innerPosition),
            chatType.value,
            if (liveMode == 2) 0 else 1,
            replaceUid ?: 0,
            extend,
            object :
                IDataCallback<LpfLiveinterconnect.InviteLiveInterconnectResp> {
                override fun onDataLoaded(result: LpfLiveinterconnect.InviteLiveInterconnectResp) {
                    if (result.code == 0) {
                        // waitSeconds is adopted only on code 0, so later invites time out after
                        // the server's wait instead of the default 30.
                        inviteTimeout = result.waitSeconds
                        callback?.onDataLoaded(result.code)
                        LogFacade.info("RoomLinkDataSource", "sendInRoomInvite resp = ${result.toString()}")
                        AxisCenter.getService(IReportCode::class.java)
                            ?.report(ReportCodeURI.INVITE_TO_LINK, "1000")
                        // Quick-join invites skip the "sent" toast because they are triggered
                        // automatically; null isQuickJoin also skips it, since only false shows
                        // it.
                        if (isQuickJoin == false) {
                            ToastUtil2.showToast(R.string.chat_invite_link_sent)
                        }
                    } else if (result.code == 1) {
                        ToastUtil2.showToast(R.string.chat_invite_link_marked)
                    } else if (result.code == 6) {
                        ToastUtil2.showToast(R.string.chat_user_already_shared_mic)
                    } else if (result.code == 100) {
                        ToastUtil2.showToast(R.string.string_request_server_error)
                    } else {
                        ToastUtil2.showToastText(result.message)
                    }
                    // Runs for every loaded response. A code 0 reply therefore reports "1000" and
                    // then "1004" joined with the code, which is "10040"; code 6 reports "10046".
                    AxisCenter.getService(IReportCode::class.java)
                        ?.report(ReportCodeURI.INVITE_TO_LINK, "1004".plus(result.code))
                }

                // A failed request leaves the status set above in place; the timer started by
                // updateLinkInviteStatus is what moves INVITED back to INVITE later.
                override fun onDataNotAvailable(errorCode: Int, desc: String) {
                    callback?.onDataNotAvailable(errorCode, desc)
                    LogFacade.info("RoomLinkDataSource", "sendInRoomInvite errorCode$errorCode$desc")
                    ToastUtil2.showToastText(desc)
                }

            })
    }

    /**
     * Builds one row per user. The status comes from defalutStatus, is overridden by an entry in
     * inviteStatusMap, and is overridden again by LINKING when the watch API reports the user
     * live. A null input list gives an empty result.
     */
    fun convertToUserInfoWithLinkStatusList(
        userInfoLists: List<GirgirUser.UserInfo>?,
        defalutStatus: LinkInviteStatus,
        applyPositionMap: Map<Long, Int>? = null
    ): List<UserInfoWithLinkStatus> {
        val result = mutableListOf<UserInfoWithLinkStatus>()
        userInfoLists?.let {
            for (item in userInfoLists) {
                // Users missing from applyPositionMap, or every user when no map is passed, get
                // position 0.
                val applyPosition = applyPositionMap?.get(item.uid) ?: 0
                val innerItem = UserInfoWithLinkStatus(defalutStatus, item, applyPosition)
                inviteStatusMap[item.uid]?.let {
                    innerItem.status = it
                }

                watchApi?.let { api ->
                    if (api.getLiveStatusByUid(item.uid)) {
                        innerItem.status = LinkInviteStatus.LINKING
                    }
                }

                result.add(innerItem)
            }
        }
        return result
    }

    /**
     * Accepts a received invite for the current user. Nothing happens when the invite data or
     * reApplyIfTimeout is null. The reply code then decides between a failure toast, a new seat
     * application, a recharge prompt or a cancelled application.
     */
    private fun acceptInviteRequest(
        recieveLinkInviteUnicastData: LpfLiveinterconnect.InviteLiveInterconnectUnicast?,
        reApplyIfTimeout: Boolean?,
        isFree: Boolean? = false
    ) {
        if (recieveLinkInviteUnicastData == null || reApplyIfTimeout == null) {
            return
        }

        // phoneBound is not consulted here, so an unbound account goes through tryOneKeyBind on
        // every accept until IUserService reports a bound phone.
        if (AxisCenter.getService(IUserService::class.java)?.isPhoneBinded != true) {
            LogFacade.info("RoomLinkDataSource", "not bindPhone")
            if (tryOneKeyBind()) {
                LogFacade.info("RoomLinkDataSource", "need to bindPhone")
                return
            }
        }

        applying.value = false
        // A free accept sends a fixed JSON object marking it free; otherwise the user's own apply
        // pay config is serialised with GsonUtils.
        val result = if (isFree == true) {
            "{\"free\":true}"
        } else {
            GsonUtils.toJson(roomRevenueDS?.selfApplyPayConfig?.value ?: "")
        }

        LogFacade.info("RoomLinkDataSource", "acceptInviteRequest recieveLinkInviteUnicastData$recieveLinkInviteUnicastData isFree$isFree")
        LogFacade.info("RoomLinkDataSource", "acceptInviteRequest ${roomRevenueDS?.selfApplyPayConfig?.value} extend$result")

        // When the invite carries no positions, seat 0 is sent.
        linkMicApi?.acceptInviteLiveInterconnectReq(
            recieveLinkInviteUnicastData.inviteUserInfo,
            chatType.value,
            recieveLinkInviteUnicastData.position ?: intArrayOf(0),
            recieveLinkInviteUnicastData.mediaType,
            result,
            object :
                IDataCallback<LpfLiveinterconnect.ReplyInviteLiveInterconnectResp> {
                override fun onDataLoaded(data: LpfLiveinterconnect.ReplyInviteLiveInterconnectResp) {
                    val result = data
                    StatsReporter.reportInviteReply("1", "1", "")
                    LogFacade.info(
                        "RoomLinkDataSource", "acceptInviteRequest onDataLoaded${
                            data.toString()
                        }"
                    )
                    // The pending invite is cleared whatever the reply code, so the invite UI
                    // closes once a reply arrives.
                    receiveInvite.value = null
                    if (result.code == 0) {
                        if (result.liveInterconnectInfo != null) {
                            // Code 0 counts as success only when the reply puts the user on
                            // position 1. Example: positionInfo.position 3 still shows the
                            // invite-failed toast.
                            if (result.liveInterconnectInfo.positionInfo == null
                                || result.liveInterconnectInfo.positionInfo.position != 1
                            ) {
                                ToastUtil2.showToast(R.string.chat_invite_fail)
                            }
                        } else {
                            ToastUtil2.showToast(R.string.chat_invite_fail)
                        }
                    } else if (result.code == 1) {
                        // Code 1 re-applies only when the caller asked for it, using the first
                        // invited position or 0 when there is none.
                        if (reApplyIfTimeout) {
                            applyLink(recieveLinkInviteUnicastData.position?.firstOrNull() ?: 0)
                        }
                    } else if (result.code == 2) {
                        ToastUtil2.showToast(R.string.chat_invite_time_out)
                    } else if (result.code == 4) {
                        // Code 4 withdraws any pending application. It shows the server message,
                        // or a generic parse-failure toast when the message is empty.
                        cancelApplyLink()
                        if (result.message.isNotEmpty()) {
                            ToastUtil2.showToastText(result.message)
                        } else {
                            ToastUtil2.showToast(R.string.chat_parse_link_data_failed)
                        }
                    } else if (result.code == 50) {
                        ToastUtil2.showToast(R.string.chat_share_mic_balance_not_enough)
                        AxisCenter.getService(IPayUIService::class.java)
                            ?.showChargeDialog(ActivityTracker.getCurrentActivity())
                    } else if (result.code == 101) {
                        ToastUtil2.showToast(R.string.chat_share_mic_balance_not_enough)
                        AxisCenter.getService(IPayUIService::class.java)
                            ?.showChargeDialog(ActivityTracker.getCurrentActivity())
                    } else if (result.code == 103) {
                        ToastUtil2.showToast(R.string.chat_user_shared_other_mic)
                    }
                    // Sent after the earlier "1" report for every loaded reply: code 101 reports
                    // "2", and every other code, including 0, reports "3".
                    StatsReporter.reportInviteReply(
                        "1",
                        if (result.code == 101) "2" else "3",
                        result.message
                    )
                }

                override fun onDataNotAvailable(errorCode: Int, desc: String) {
                    LogFacade.info(
                        "RoomLinkDataSource", "acceptInviteRequest errorCode$errorCode$desc")
                    receiveInvite.value = null
                }
            })
    }

    /**
     * Resumes the step that started the bind, chosen by request code, but only when the one-key
     * bind succeeded. Code 3 retries applyLink with the remembered position; code 4 accepts the
     * pending invite and re-applies on timeout.
     */
    @MessageBinding
    fun onOneKeyBindEvent(event: OneKeyBindEvent) {
        if (event.isSuccess) {
            phoneBound = true
            when (event.requestCode) {
                3 -> applyLink(applyPosition)
                4 -> acceptInviteRequest(receiveInvite.value, true)
            }
        }
    }

    /**
     * Same routing as onOneKeyBindEvent, but without a success check, since the event itself
     * reports a completed bind.
     */
    @MessageBinding
    fun onBindPhoneSuccessEvent(event: BindPhoneSuccessEvent) {
        phoneBound = true
        when (event.requestCode) {
            3 -> applyLink(applyPosition)
            4 -> acceptInviteRequest(receiveInvite.value, true)
        }
    }

    /**
     * Guards run in order: network, an application already pending, phone binding, then an
     * occupied seat 1. Only after all of them pass is applying set and the request sent.
     */
    override fun applyLink(applyPosition: Int?, applyFrom: String?) {
        LogFacade.info("RoomLinkDataSource", "applyLink ${watchApi?.micInfos?.size}")
        this.applyPosition = applyPosition
        StatsReporter.setApplyFrom(applyFrom ?: "")
        // When the connectivity check on the current context fails, the user gets a network toast
        // and no request is sent.
        if (!tv.athena.util.u7492.嚀(ActivityTracker.getContext())) {
            ToastUtil2.showToast(R.string.str_network_not_available)
            return
        }
        if (applying.value == true) {
            ToastUtil2.showToast(R.string.chat_applying_apply_later)
            return
        }

        if (!phoneBound) {
            if (AxisCenter.getService(IUserService::class.java)?.isPhoneBinded != true) {
                LogFacade.info("RoomLinkDataSource", "not bindPhone")
                if (tryOneKeyBind()) {
                    LogFacade.info("RoomLinkDataSource", "need to bindPhone")
                    return
                }
            }
        }

        // Seat 1 must hold a user for an application to be sent; an empty seat 1 gets the
        // owner-left toast.
        val user = watchApi?.getMicInfo(1)?.user
        if (user == null) {
            ToastUtil2.showToast(R.string.chat_owner_left)
            LogFacade.info(
                "RoomLinkDataSource", "applyLink 房主已离开，不能上麦哦"
            )
            return
        }
        applying.value = true
        LinkRequests.applyLink(
            sid,
            chatType.value,
            applyPosition,
            watchApi?.liveRoomInfo?.channelInfo?.channelType,
            BooleanUtil.isTrue(roomRevenueDS?.selfApplyPayConfig?.value?.free),
            object : com.dorvarex.girgir.commonresource.callback.IDataCallback<Int> {
                // Success leaves applying true, so the user cannot apply again until a reply,
                // cancelApplyLink or refuseInvite clears it.
                override fun onDataLoaded(data: Int) {
                    ToastUtil2.showToast(R.string.chat_applying_afew_moment)
                    StatsReporter.reportApplyLinkResult("1", 0)
                    LogFacade.info(
                        "RoomLinkDataSource", "applyLink onDataLoaded$data"
                    )
                    AxisCenter.getService(IReportCode::class.java)
                        ?.report(ReportCodeURI.APPLY_LINK, "1000")
                }

                override fun onDataNotAvailable(errorCode: Int, desc: String) {
                    StatsReporter.reportApplyLinkResult("2", errorCode)
                    when (errorCode) {
                        1 -> {
                            // Error 1 means the balance is too low. KTV rooms open the charge
                            // dialog with the EMPTY pay source, and all other rooms use ROOMUPMIC.
                            val payFrom = if (chatType == ChatType.LIVE_ROOM_KTV) {
                                IPaySource.EMPTY
                            } else {
                                IPaySource.ROOMUPMIC
                            }

                            ToastUtil2.showToast(R.string.chat_share_mic_balance_not_enough)
                            AxisCenter.getService(IPayUIService::class.java)
                                ?.showChargeDialog(ActivityTracker.getCurrentActivity(), paySource = payFrom)
                        }
                        2 -> {
                            ToastUtil2.showToast(R.string.chat_share_mic_anchors)
                        }
                        4 -> {
                            ToastUtil2.showToast(R.string.privacy_age)
                        }
                        4 -> {
                            ToastUtil2.showToast(R.string.chat_owner_left)
                        }
                        else -> {
                            ToastUtil2.showToast(R.string.chat_apply_link_wrong)
                        }
                    }

                    // Every failure clears applying, after the toast, so the user can try again.
                    applying.value = false
                    LogFacade.info(
                        "RoomLinkDataSource", "applyLink errorCode$errorCode$desc"
                    )
                    AxisCenter.getService(IReportCode::class.java)
                        ?.report(ReportCodeURI.APPLY_LINK, errorCode.toString())

                }
            })
    }

    /**
     * Clears applying before the request is sent and sets it back to true if the cancel fails. The
     * UI shows the cancel at once and goes back to applying when the server refuses.
     */
    override fun cancelApplyLink(callback: com.dorvarex.girgir.commonresource.callback.IDataCallback<Int>?) {
        applying.value = false
        LinkRequests.cancelApplyLink(
            sid,
            object : com.dorvarex.girgir.commonresource.callback.IDataCallback<Int> {
                override fun onDataLoaded(data: Int) {
                    callback?.onDataLoaded(data)
                }

                override fun onDataNotAvailable(errorCode: Int, desc: String) {
                    callback?.onDataNotAvailable(errorCode, desc)
                    applying.value = true
                }
            })
    }

    /**
     * Undoes the init work and any joins: unsubscribes from the bus, replaces the mic and room
     * listeners with no-ops, removes the kick-out and event listeners and the link-mic listener,
     * then leaves the broadcast group.
     */
    override fun clearData() {
        tv.athena.core.sly.Sly.unsubscribe(this)
        watchApi?.setMicInfoListener { }
        watchApi?.setRoomInfoListener { }

        adminApi?.removeUserKickOutCallback()
        broadcastApi?.unRegisterAllAbsThunderEventListener()
        AxisCenter.getService(ILinkMicService::class.java)?.removeLinkMicUnicastListener(linkMicListener)
        // The group id is chosen by server environment exactly as in startLive and joinRoom, so
        // the group left is the one that was joined.
        val groupId = if (EnvSetting.getEnvServer() == Env.PRODUCT) {
            VideoChatGroupIds.broadcast_group_type_product
        } else {
            VideoChatGroupIds.broadcast_group_type_test
        }
        GroupRequestSender.leaveBroadcastGroup(groupId, sid)
    }

    /**
     * Applies a seat-type change locally and, when needRequest is true, on the server too.
     * lastSeatType is captured first so a server failure can restore both ChatParams and the
     * seatType LiveData.
     */
    override fun switchSeatType(seatType: Int, needRequest: Boolean?) {
        val lastSeatType = chatType
        LogFacade.info(
            "RoomLinkDataSource",
            "switchSeatType lastSeatType ${chatType.value} changeSeatType:$seatType needRequest$needRequest"
        )
        var stretchType = 0

        // Going from 7 seats to 5 is refused with a toast when seat 6 or 7 is occupied, and
        // nothing changes. Example: a user on seat 7 blocks the switch. With seats 6 and 7 empty,
        // stretchType stays 0.
        if (seatType == ChatType.LIVE_ROOM_5.value && lastSeatType == ChatType.LIVE_ROOM_7) {//七麦转五麦 单厅情况
            watchApi?.micInfos?.filter {
                when(it.key){
                    6, 7 -> true
                    else ->{false}
                }
            }?.filter {
                it.value.user!=null
            }?.takeIf { it.isNotEmpty() }?.let {
                ToastUtil2.showToast(R.string.chat_single_room_unable_switch)
                return
            }
        }
        else if (!(seatType == ChatType.LIVE_ROOM_7.value && lastSeatType == ChatType.LIVE_ROOM_5)) {
            stretchType = 1
        }

        // Only the 5, 7 and KTV values update ChatParams; any other value is published to seatType
        // without changing the chat type.
        if (seatType == ChatType.LIVE_ROOM_5.value) {
            ChatParamsHolder.getChatParams()
                ?.setChatType(ChatType.LIVE_ROOM_5)
        } else if (seatType == ChatType.LIVE_ROOM_7.value) {
            ChatParamsHolder.getChatParams()
                ?.setChatType(ChatType.LIVE_ROOM_7)
        } else if (seatType == ChatType.LIVE_ROOM_KTV.value) {
            ChatParamsHolder.getChatParams()
                ?.setChatType(ChatType.LIVE_ROOM_KTV)
        }
        this.seatType.value = seatType

        // A null needRequest counts as false, so the change stays local.
        if (needRequest != true) {
            LogFacade.info(
                "RoomLinkDataSource", "switchSeatType needRequest false"
            )
            return
        }

        LogFacade.info(
            "RoomLinkDataSource",
            "switchSeatType targetSeatType$seatType oldSeatType$lastSeatType stretchType$stretchType"
        )

        broadcastApi?.changeLiveRoomType(
            chatType.value,
            stretchType,
            object :
                IDataCallback<LpfMedia.ChangeLiveRoomTypeResp> {
                override fun onDataLoaded(data: LpfMedia.ChangeLiveRoomTypeResp) {
                    LogFacade.info(
                        "RoomLinkDataSource", "switchSeatType onDataLoaded = $data, switch to $seatType"
                    )
                }

                override fun onDataNotAvailable(errorCode: Int, desc: String) {
                    LogFacade.info(
                        "RoomLinkDataSource", "switchSeatType: ${errorCode}desc:$desc, switch to $seatType"
                    )
                    if (errorCode == 13) {
                        ToastUtil2.showToast(R.string.chat_change_seat_type_wrong)
                    }
                    // The rollback restores the chat type captured before the switch and publishes
                    // its value on seatType, so observers return to the old layout.
                    ChatParamsHolder.getChatParams()
                        ?.setChatType(lastSeatType)
                    this@RoomLinkDataSource.seatType.value = lastSeatType.value
                }
            })
    }

    override fun getLinkRoomData(): MutableLiveData<GirgirLiveplay.RoomData> {
        return roomData
    }

    override fun getRecieveLinkInviteUnicastData()
            : MutableLiveData<LpfLiveinterconnect.InviteLiveInterconnectUnicast> {
        // Registers the unicast listener again so invites arrive even if the caller subscribes
        // after clearData ran.
        AxisCenter.getService(ILinkMicService::class.java)
            ?.addLinkMicUnicastListener(linkMicListener)
        return receiveInvite
    }

    /**
     * A failed query is ignored and roomData keeps its previous value.
     */
    override fun queryRoomData() {
        LinkRequests.queryRoomData(
            sid,
            object : com.dorvarex.girgir.commonresource.callback.IDataCallback<GirgirLiveplay.RoomData> {
                override fun onDataLoaded(data: GirgirLiveplay.RoomData) {
                    roomData.value = data
                }

                override fun onDataNotAvailable(errorCode: Int, desc: String) {
                }
            })
    }

    override fun getIsApplyingData(): MutableLiveData<Boolean> {
        return applying
    }

    override fun getIsLinkingData(): MutableLiveData<Boolean> {
        return linking
    }

    override fun getDownMicUcLiveData(): MutableLiveData<Long> {
        return downMicUc
    }

    override fun getShowPositionData(): MutableLiveData<Int> {
        return showPosition
    }

    /**
     * Quick join defaults to on when the key was never written or the preference helper is
     * unavailable. quickJoinChange writes the same key.
     */
    override fun isQuickJoinOpen(): Boolean {
        return com.dorvarex.girgir.framework.util.PreferenceHelper.getInstance()
            ?.getBoolean("isQuickJoin_multiseats", true) ?: true
    }

    override fun quickJoinChange(isOpen: Boolean) {
        com.dorvarex.girgir.framework.util.PreferenceHelper.getInstance()?.run {
            putBoolean("isQuickJoin_multiseats", isOpen)
        }
    }

    /**
     * Starts broadcasting as the room's host with the current chatType as bizType and the sid as
     * the setting ticket. On success it joins the broadcast group, marks the link LIVING and
     * applies the seat type. On failure it reports the error and closes the room.
     */
    override fun startLive(
        title: String, coverUrl: String,
        channelType: Int, mediaType: Int, needRequest: Boolean
    ) {
        LogFacade.info(
            "RoomLinkDataSource", "startLive title$title channelType$channelType " +
                    "mediaType$mediaType liveMode$liveMode"
        )
        LogFacade.info(
            "RoomLinkDataSource", "startLive chatParm sid$sid chatType${
                chatType}"
        )
        broadcastApi?.startLive(StartLiveParams(
            title,
            coverUrl,
            bizCode = "",
            bizType = chatType.value,
            settingTicket = sid.toString(),
            mediaType = mediaType,
            liveJoinCallback = object : IDataCallback<Int> {
                override fun onDataLoaded(data: Int) {
                    LogFacade.info(
                        "RoomLinkDataSource",
                        "startLive result: $data"
                    )
                    val groupId = if (EnvSetting.getEnvServer() == Env.PRODUCT) {
                        VideoChatGroupIds.broadcast_group_type_product
                    } else {
                        VideoChatGroupIds.broadcast_group_type_test
                    }
                    GroupRequestSender.joinBroadcastGroup(groupId, sid)
                    AxisCenter.getService(IReportCode::class.java)
                        ?.report(ReportCodeURI.JOIN_ROOM_ANCHOR, "1000")
                    linkStatusData.value = LinkStatus.LIVING
                    // The seat type is applied only after live has started, with the caller's
                    // needRequest passed through, so the server is told the layout only when
                    // asked.
                    switchSeatType(chatType.value, needRequest)
                    sendHiidoEvent("0")
                }

                override fun onDataNotAvailable(errorCode: Int, desc: String) {
                    LogFacade.info(
                        "RoomLinkDataSource",
                        "startLive errorCode: $errorCode, $desc"
                    )
                    // -3 gets the channel-full toast; any other code is formatted into the generic
                    // error string.
                    if (errorCode == -3) {
                        ToastUtil2.showToast(R.string.chat_channel_full)
                    } else {
                        ToastUtil2.showToastText(
                            String.format(
                                ResourceUtil.getString(R.string.chat_unkonw_error),
                                errorCode
                            )
                        )
                    }
                    sendHiidoEvent("1")
                    AxisCenter.getService(IReportCode::class.java)
                        ?.report(ReportCodeURI.JOIN_ROOM_ANCHOR, errorCode.toString())
                    // A failed start closes the room for the current user and finishes the screen.
                    closeLink(UserSession.getUid(), true)
                }
            },
            liveMode = liveMode,
            channelType = channelType)
        )
    }

    /**
     * Enters the channel with the current user's nickname and the optional password. The result
     * code then picks the path: 0 joins the group, applies the seat type and marks LIVING; 1
     * handles a kick-out by reason; 2 goes to checkPassword; any other code publishes the response
     * extend.
     */
    override fun joinRoom(editPwd: String?) {
        LogFacade.info("RoomLinkDataSource", "joinRoom ")
        AxisCenter.getService(IChannelService::class.java)?.also { service ->
            //进入频道
            service.entranceChannel(UserSession.getUid(),
                AxisCenter.getService(IUserService::class.java)?.currentUserInfo?.nickName,
                sid,
                editPwd,
                extend = RoomUtils.getEnterChannelExtend(),
                callback = object : IDataCallback<IChannelService.EnterChannelResult> {
                    override fun onDataLoaded(data: IChannelService.EnterChannelResult) {
                        val code = data.code
                        LogFacade.info(
                            "RoomLinkDataSource",
                            "joinRoom code:$code resp:${data.resp}"
                        )

                        if (code == 0) {
                            val groupId = if (EnvSetting.getEnvServer() == Env.PRODUCT) {
                                VideoChatGroupIds.broadcast_group_type_product
                            } else {
                                VideoChatGroupIds.broadcast_group_type_test
                            }
                            GroupRequestSender.joinBroadcastGroup(groupId, sid)
                            // With no liveBzType in the response, the room is treated as the
                            // 5-seat type.
                            switchSeatType(data.resp?.liveBzType ?: ChatType.LIVE_ROOM_5.value)
                            linkStatusData.value = LinkStatus.LIVING
                            LogFacade.info(
                                "RoomLinkDataSource",
                                "onJoinRoomEvent hasSendEvent sid"
                            )
                        } else if (code == 1) {
                            val reason = data.resp?.reason ?: ""
                            // Reason "1" closes the room. Reason "2" only publishes the kick-out
                            // expiry and leaves the closing decision to observers. Any other
                            // reason shows a join-failed toast and closes.
                            if (reason == "1") {
                                ToastUtil2.showToast(R.string.chat_already_kicked)
                                closeLink(UserSession.getUid(), true)
                            } else if (reason == "2") {
                                kickOutExpireAt.value = data.resp?.kickOutExpireAt ?: 0L
                            } else {
                                ToastUtil2.showToast(R.string.chat_join_about_failed)
                                closeLink(UserSession.getUid(), true)
                            }

                        } else if (code == 2) {
                            checkPassword(editPwd)
                        } else {
                            extend.value = data.resp?.extend
                        }

                        // Every loaded result is reported, with "1000" for code 0 and the raw code
                        // otherwise.
                        AxisCenter.getService(IReportCode::class.java)
                            ?.report(
                                ReportCodeURI.JOIN_ROOM_AUDIENCE,
                                if (code == 0) "1000" else code.toString()
                            )
                    }

                    override fun onDataNotAvailable(errorCode: Int, desc: String) {
                        LogFacade.info(
                            "RoomLinkDataSource",
                            "joinRoom channle failed. errorCode = $errorCode, desc = $desc"
                        )
                        // Error 2 takes the password path like result code 2. Error 110004 closes
                        // the room without the join-failed toast, and every other error shows it
                        // and closes.
                        if (errorCode == 2) {
                            checkPassword(editPwd)
                        } else {
                            if (errorCode != 110004) {
                                ToastUtil2.showToast(R.string.chat_join_about_failed)
                            }
                            closeLink(UserSession.getUid(), true)
                        }
                    }

                })
        }
    }

    /**
     * When uid equals UserSession.getUid(), no invite is sent and startLive runs directly. The position is 1
     * when isAnchor() is true. Otherwise it is 1 for a channel-type-2 room whose seat 1 is empty,
     * or else invitePosition (defaulting to 0).
     */
    override fun inviteToLink(
        uid: Long,
        inviteSouceType: Int?,
        invitePosition: Int?,
        replaceUid: Long?,
        callback: com.dorvarex.girgir.commonresource.callback.IDataCallback<Int>?,
        isQuickJoin: Boolean?,
        isFree: Boolean?
    ) {
        LogFacade.info("RoomLinkDataSource", "inviteToLink")
        if (uid == UserSession.getUid()) {
            LogFacade.info(
                "RoomLinkDataSource",
                "inviteToLink startLive 邀请自己直接startLive"
            )

            // A single-element list, so positions[0] below is always the seat that was requested.
            val positions =
                arrayListOf<Int>(
                    if (isAnchor()) {
                        1
                    } else {
                        val channelInfo = watchApi?.liveRoomInfo?.channelInfo
                        val mic1Info = if (channelInfo?.channelType == 2) watchApi?.getMicInfo(1) else null
                        if (channelInfo?.channelType == 2 && mic1Info?.liveStatus == 0) {
                            1
                        } else {
                            invitePosition ?: 0
                        }
                    }
                )

            // With no live room info nothing starts and the callback is never called.
            watchApi?.liveRoomInfo?.also { liveRoomInfo ->
                broadcastApi?.startLive(
                    StartLiveParams(
                        title = liveRoomInfo.channelInfo?.title ?: "",
                        coverUrl = liveRoomInfo.channelInfo?.uploadCoverUrl ?: "",
                        bizType = liveRoomInfo.liveBzType,
                        settingTicket = sid.toString(),
                        mediaType = if (liveMode == 2) 0 else 1,
                        liveJoinCallback = object : IDataCallback<Int> {
                            override fun onDataLoaded(data: Int) {
                                LogFacade.info(
                                    "RoomLinkDataSource",
                                    "inviteToLink startLive $data"
                                )
                                updateLinkInviteStatus(uid, LinkInviteStatus.LINKING)
                                callback?.onDataLoaded(data)
                                // The start itself succeeded. Only a position other than 1 shows
                                // the invite-failed toast. Example: a non-anchor in a
                                // channel-type-0 room asking for seat 3 goes live, gets LINKING,
                                // and sees the toast.
                                if (positions[0] != 1) {
                                    ToastUtil2.showToast(R.string.chat_invite_fail)
                                }
                            }

                            override fun onDataNotAvailable(errorCode: Int, desc: String) {
                                LogFacade.info(
                                    "RoomLinkDataSource",
                                    "inviteToLink startLive$errorCode 失败 $desc"
                                )
                                callback?.onDataNotAvailable(errorCode, desc)
                            }

                        },
                        liveMode = liveRoomInfo.liveMode,
                        positions = positions.toIntArray()
                    ))
            }


        } else {
            // Users whose chat is disabled are refused with a toast before their profile is
            // fetched.
            adminApi?.isChatDisableUser(uid, sid, object : QueryChatDisableUserCallback {
                override fun onQuery(isDisable: Boolean) {
                    if (isDisable) {
                        ToastUtil2.showToast(R.string.chat_invite_sharemic_failed)
                        return
                    }
                    AxisCenter.getService(IUserService::class.java)?.apply {
                        queryUserInfoList(
                            longArrayOf(uid),
                            object : com.dorvarex.girgir.commonresource.callback.IDataCallback<List<GirgirUser.UserInfo>> {
                                override fun onDataLoaded(data: List<GirgirUser.UserInfo>) {
                                    data[0]?.let { userInfo ->
                                        when (userInfo.userStatus) {
                                            // For user statuses 1 and 3 the uid is only marked
                                            // INVITED, which starts the timeout timer, and no
                                            // invite request is sent. All other statuses go
                                            // through sendInRoomInvite with the original
                                            // arguments.
                                            1, 3 -> {
                                                updateLinkInviteStatus(
                                                    userInfo.uid,
                                                    LinkInviteStatus.INVITED
                                                )
                                                if (isQuickJoin == false) {
                                                    ToastUtil2.showToast(R.string.chat_invite_link_sent)
                                                }
                                            }
                                            else -> {
                                                sendInRoomInvite(
                                                    userInfo,
                                                    inviteSouceType,
                                                    invitePosition,
                                                    replaceUid,
                                                    callback,
                                                    isQuickJoin,
                                                    isFree
                                                )
                                            }
                                        }
                                    }
                                }

                                // A failed profile query is only reported as "1001"; the caller's
                                // callback is not invoked.
                                override fun onDataNotAvailable(errorCode: Int, desc: String) {
                                    AxisCenter.getService(IReportCode::class.java)
                                        ?.report(ReportCodeURI.INVITE_TO_LINK, "1001")
                                }
                            })
                    }
                }
            })
        }
    }

    /**
     * Records a uid's invite status and shows it in the member list. INVITED and ACCEPTED start a
     * one-shot timer of inviteTimeout seconds. When it fires, only a uid still INVITED falls back
     * to INVITE; ACCEPTED and any later status stay.
     */
    override fun updateLinkInviteStatus(uid: Long, status: LinkInviteStatus) {
        when (status) {
            // 超时仍未响应则恢复为可邀请状态
            LinkInviteStatus.INVITED, LinkInviteStatus.ACCEPTED ->
                Observable.timer(inviteTimeout.toLong(), TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread()).subscribe({ _ ->
                        if (inviteStatusMap[uid] == LinkInviteStatus.INVITED) {
                            updateLinkInviteStatus(uid, LinkInviteStatus.INVITE)
                        }
                    }, { _ ->

                    })
            else -> {
            }
        }

        // Example: inviting uid 42 stores INVITED. After 30 seconds with no change the timer
        // passes INVITE, which removes 42 from the map, and its row goes back to INVITE.
        if (status == LinkInviteStatus.INVITE) {
            inviteStatusMap.remove(uid)
        } else {
            inviteStatusMap[uid] = status
        }
        // The matching row is changed in place, and the same list is then set again so LiveData
        // notifies observers. Uids with no row only update the map.
        roomMemberList.value?.also { memberList ->
            val isEmptySeat =
                memberList.firstOrNull { it.userInfo?.uid == uid }
            if (isEmptySeat != null) {
                isEmptySeat.status = status
                roomMemberList.value = roomMemberList.value
            }
        }
    }

    override fun acceptInvite(
        recieveLinkInviteUnicastData: LpfLiveinterconnect.InviteLiveInterconnectUnicast,
        reApplyIfTimeout: Boolean,
        isFree: Boolean?
    ) {
        // The public entry point, which always passes the caller's three arguments; all checks
        // live in acceptInviteRequest.
        acceptInviteRequest(recieveLinkInviteUnicastData, reApplyIfTimeout, isFree)
    }

    /**
     * For uid equal to UserSession.getUid() with isFinishActivity true, finishing is set right away, without
     * waiting for stopChat's callback. Without finishing, the mic is released and preview and live
     * are stopped, but the session is kept. Any other uid is closed on the server side, and error
     * 20 gets its own toast.
     */
    override fun closeLink(
        uid: Long,
        isFinishActivity: Boolean?,
        callback: com.dorvarex.girgir.commonresource.callback.IDataCallback<Int>?
    ) {
        LogFacade.info("RoomLinkDataSource", "closeLink")
        if (uid == UserSession.getUid()) {
            if (BooleanUtil.isTrue(isFinishActivity)) {
                // finishing is set right after stopChat starts the stop, before its callback runs.
                stopChat(callback)
                finishing.value = true
            } else {
                // takeMic(false) also sets linking false before preview and live are stopped.
                takeMic(false)
                broadcastApi?.stopPreview()
                broadcastApi?.stopLive(null, false, object : IDataCallback<Int> {
                    override fun onDataLoaded(data: Int) {
                        callback?.onDataLoaded(data)
                    }

                    override fun onDataNotAvailable(errorCode: Int, desc: String) {
                        callback?.onDataNotAvailable(errorCode, desc)
                    }
                })
            }
        } else {
            linkMicApi?.closeLiveInterconnectReq(
                uid,
                chatType.value,
                object : IDataCallback<LpfLiveinterconnect.CloseLiveInterconnectResp> {
                    override fun onDataLoaded(data: LpfLiveinterconnect.CloseLiveInterconnectResp) {
                        LogFacade.info("RoomLinkDataSource", "closeLiveInterconnectReq onDataLoaded $data")
                        callback?.onDataLoaded(data.code)
                    }

                    override fun onDataNotAvailable(errorCode: Int, desc: String) {
                        LogFacade.info("RoomLinkDataSource", "closeLiveInterconnectReq errorCode $errorCode $desc")
                        // Error 20 gets the kick-out-failed toast; every error is still passed to
                        // the callback.
                        if (errorCode == 20) {
                            ToastUtil2.showToast(R.string.chat_kick_out_failed)
                        }
                        callback?.onDataNotAvailable(errorCode, desc)
                    }
                })
        }
    }

    /**
     * Example: a liveBzType of null or 0 leaves liveMode as it was. With the video-mode config on,
     * KTV gives 1 and any other positive type gives 2. With it off the result is 1. The returned
     * value is also stored in liveMode.
     */
    override fun getRoomLiveMode(liveBzType: Int?): Int {
        if ((liveBzType ?: 0) > 0) {
            liveMode = if (AppConfigV2.getBoolean(AppConfigKey.LIVE_MODE_VIDEO_OPEN)) {
                if (liveBzType == ChatType.LIVE_ROOM_KTV.value) {
                    1
                } else {
                    2
                }
            } else {
                1
            }
        }
        return liveMode
    }

    /**
     * The optional callback gets true on a server response and false on failure. The response body
     * is only logged.
     */
    override fun changeLiveMediaType(type: Int, callack: ((Boolean) -> Unit)?) {
        LogFacade.info("RoomLinkDataSource", "changeLiveMediaType $type")
        broadcastApi?.changeLiveMediaType(
            type,
            object : IDataCallback<LpfMedia.ChangeLiveMediaTypeResp> {
                override fun onDataLoaded(data: LpfMedia.ChangeLiveMediaTypeResp) {
                    LogFacade.info(
                        "RoomLinkDataSource",
                        "changLiveMediaType onDataLoaded $data"
                    )

                    callack?.invoke(true)
                }

                override fun onDataNotAvailable(errorCode: Int, desc: String) {
                    LogFacade.info(
                        "RoomLinkDataSource",
                        "changLiveMediaType onDataNotAvailable $errorCode desc:$desc"
                    )

                    callack?.invoke(false)
                }
            })
    }

    /**
     * liveMode is set before the request so later reads see the target. It is rolled back when the
     * server answers with a non-zero code or the request fails. Asking for the current mode
     * returns at once without calling the callback.
     */
    override fun switchLiveMode(targetMode: Int, callack: ((Boolean) -> Unit)?) {
        LogFacade.info(
            "RoomLinkDataSource",
            "switchLiveMode targetMode$targetMode oldMode$liveMode"
        )
        if (targetMode == liveMode) {
            return
        }
        val oldMode = liveMode
        liveMode = targetMode
        broadcastApi?.switchLiveMode(
            sid,
            targetMode,
            chatType.value,
            object : IDataCallback<LpfMedia.SwitchLiveModeResp> {
                override fun onDataLoaded(data: LpfMedia.SwitchLiveModeResp) {
                    LogFacade.info(
                        "RoomLinkDataSource",
                        "switch live mode result code = ${data.code}, message = ${data.message}"
                    )
                    if (data.code == 0) {
                        callack?.invoke(true)

                    } else {
                        callack?.invoke(false)
                        liveMode = oldMode
                    }
                }

                override fun onDataNotAvailable(errorCode: Int, desc: String) {
                    LogFacade.info(
                        "RoomLinkDataSource",
                        "switch live mode failed. errorCode = $errorCode, desc = $desc"
                    )
                    callack?.invoke(false)
                    liveMode = oldMode
                }
            })
    }

    override fun getInviteInterConnectResult()
            : MutableLiveData<LpfLiveinterconnect.InviteLiveInterconnectResultUnicast> {
        // Registers the listener again, as getRecieveLinkInviteUnicastData does, so results are
        // delivered even after clearData.
        AxisCenter.getService(ILinkMicService::class.java)
            ?.addLinkMicUnicastListener(linkMicListener)
        return inviteResult
    }

    override fun getInviteInterConnectResultTime(): Long {
        return inviteResultTime
    }

    //开启关闭摄像头
    override fun operateCamera() {
        // Every seat held by the current user is toggled. Using the labels logged in operateMic,
        // video is added or removed while audio stays: AV (0) becomes audio (1) and back, and
        // video (2) becomes none (3) and back. Any other media type is left alone.
        val list = watchApi?.micInfos?.filterValues {
            UserSession.getUid() == it?.user?.uid
        }

        list?.forEach {
            LogFacade.info(
                "RoomLinkDataSource",
                "operateCamera mediaType${it.value.mediaType}"
            )

            when (it.value.mediaType) {
                0 -> {
                    changeLiveMediaType(1)
                }
                1 -> {
                    changeLiveMediaType(0)
                }
                2 -> {
                    changeLiveMediaType(3)
                }
                3 -> {
                    changeLiveMediaType(2)
                }
                else -> {
                }
            }
        }
    }

    //开启关闭麦克风
    override fun operateMic() {
        // Toggles audio while keeping video: AV (0) to video (2), audio (1) to none (3), and the
        // reverse for unmuting. The audio settings run in the change callback, which ignores its
        // Boolean, so they apply once a reply or failure arrives, even when the change failed.
        val list = watchApi?.micInfos?.filterValues {
            UserSession.getUid() == it?.user?.uid
        }

        list?.forEach {
            LogFacade.info(
                "RoomLinkDataSource",
                "operateMic mediaType${it.value.mediaType}"
            )
            when (it.value.mediaType) {
                0 -> {
                    changeLiveMediaType(2) {
                        LogFacade.info(
                            "RoomLinkDataSource",
                            "changeLiveMediaType MT_VIDEO"
                        )
                        setMicCloseAudioSetting()
                    }
                }
                1 -> {
                    changeLiveMediaType(3) {
                        LogFacade.info(
                            "RoomLinkDataSource",
                            "changeLiveMediaType MT_NONE"
                        )
                        setMicCloseAudioSetting()
                    }
                }
                2 -> {
                    changeLiveMediaType(0) {
                        LogFacade.info(
                            "RoomLinkDataSource",
                            "changeLiveMediaType MT_AV"
                        )
                        setMicOpenAudioSetting()
                    }
                }
                3 -> {
                    changeLiveMediaType(1) {
                        LogFacade.info(
                            "RoomLinkDataSource",
                            "changeLiveMediaType MT_AUD"
                        )

                        setMicOpenAudioSetting()
                    }
                }
                else -> {
                }
            }
        }
    }

    /**
     * The callback receives the requested type on success and on failure alike, so callers cannot
     * tell from it whether the update was applied.
     */
    override fun changeLiveMediaTypeAlone(type: Int, callback: ((Int) -> Unit)?) {
        broadcastApi?.updateMediaType(
            type,
            object : IDataCallback<LpfMedia.UpdateMediaTypeResp> {
                override fun onDataLoaded(data: LpfMedia.UpdateMediaTypeResp) {
                    LogFacade.info("RoomLinkDataSource", "changeLiveMediaTypeAlone onDataLoaded$data")
                    callback?.invoke(type)
                }

                override fun onDataNotAvailable(errorCode: Int, desc: String) {
                    LogFacade.info("RoomLinkDataSource", "changeLiveMediaTypeAlone onDataNotAvailable $errorCode $desc")
                    callback?.invoke(type)
                }
            })
    }

    /**
     * Moves the user's volume between the music and voice-call streams in proportion to each
     * stream's maximum, and passes it on as a 0 to 100 percentage. Each direction is skipped when
     * musicDS reports that the user has set that volume by hand; return@run then leaves the whole
     * block.
     */
    override fun synMicVolume(isOpenAudio: Boolean) {
        ActivityTracker.getContext()?.run {
            (getSystemService(Context.AUDIO_SERVICE) as AudioManager?)?.let { audioManager ->
                if (isOpenAudio) {
                    if (BooleanUtil.isTrue(musicDS?.hasSetMicVolume())) {
                        LogFacade.info("RoomLinkDataSource", "synMicVolume hasSetMicVolume")
                        return@run
                    }
                    val lastVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                    val lastMaxVolume =
                        audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                    val changeMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL)

                    // Example: music at 10 of 15 with a voice-call maximum of 5 gives 10/15*5 =
                    // 3.33, rounded to 3, and a mic volume of 3*100/5 = 60.
                    var changeVolume =
                        (lastVolume / (lastMaxVolume * 1.0f) * (changeMaxVolume * 1.0f)).roundToInt()
                    // Only the opening direction forces a minimum of 1, so a muted music stream
                    // does not leave the voice-call stream silent.
                    changeVolume = if (changeVolume == 0) {
                        1
                    } else {
                        changeVolume
                    }

                    audioManager.setStreamVolume(
                        AudioManager.STREAM_VOICE_CALL,
                        changeVolume,
                        0
                    )
                    broadcastApi?.setMicVolume((changeVolume * 100 / (changeMaxVolume * 1.0f)).toInt())
                    LogFacade.info(
                        "RoomLinkDataSource",
                        "synMicVolume STREAM_MUSIC lastVolume$lastVolume lastMaxVolume$lastMaxVolume " +
                            "changeVolume:$changeVolume changeMaxVolume$changeMaxVolume"
                    )
                } else {
                    if (BooleanUtil.isTrue(musicDS?.hasSetMusicVolume())) {
                        LogFacade.info("RoomLinkDataSource", "synMicVolume hasSetMusicVolume")
                        return@run
                    }
                    val lastVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL)
                    val lastMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL)
                    val changeMaxVolume =
                        audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)

                    // Example: voice call at 3 of 5 with a music maximum of 15 gives 9, and the
                    // player is set to 9*100/15 = 60. Unlike the opening direction, 0 is allowed
                    // here.
                    val changeVolume =
                        (lastVolume / (lastMaxVolume * 1.0f) * (changeMaxVolume * 1.0f)).roundToInt()
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, changeVolume, 0)
                    broadcastApi?.audioPcmPlayer
                        ?.setPlayVolume(
                            "playerOne", (changeVolume * 100 / (changeMaxVolume * 1.0f)).toInt()
                        )
                    LogFacade.info(
                        "RoomLinkDataSource",
                        "synMicVolume STREAM_VOICE_CALL lastVolume$lastVolume lastMaxVolume$lastMaxVolume " +
                            "changeVolume:$changeVolume changeMaxVolume$changeMaxVolume"
                    )
                }
            }
        }
    }

    override fun startPreviewForPrepare() {
        // Only publishes the flag; the preview itself is started by whatever observes
        // previewPrepare.
        previewPrepare.value = true
    }

    override fun getLinkBroadcastApi(): IBroadcastComponentApi? {
        return broadcastApi
    }

    override fun getLinkWatchApi(): WatchComponentApi? {
        return watchApi
    }

    override fun getLinkChannelApi(): ChannelApi? {
        return channelApi
    }

    override fun getLinkAdminApi(): AdminApi? {
        return adminApi
    }

    override fun getLinkStatus(): MutableLiveData<LinkStatus> {
        return linkStatusData
    }

    override fun getChannelInfo(): MutableLiveData<LpfLiveinfo.ChannelLiveInfo> {
        return channelInfoData
    }

    override fun getOwUserInfo(): MutableLiveData<LpfUser.UserInfo> {
        return owUserInfoData
    }

    override fun getUserRoleTypeInRoom(): String {
        LogFacade.info("RoomLinkDataSource", "getUserRoleTypeInRoom")

        // The owner check comes first, so an owner who is also on a seat still returns "1".
        return if (watchApi != null && watchApi!!.liveRoomInfo != null &&
            watchApi!!.liveRoomInfo!!.owUser != null &&
            watchApi!!.liveRoomInfo!!.owUser!!.uid == UserSession.getUid()
        ) {
            // owner
            "1"
        } else if (watchApi?.getLiveStatusByUid(UserSession.getUid()) == true) {
            // on mic
            "2"
        } else {
            "3"
        }
    }

    override fun getTargetRoleTypeInRoom(uid: Long): String {
        // Same ranking as getUserRoleTypeInRoom, but for any uid: owner "1", live on a seat "2",
        // everyone else "3".
        return if (watchApi != null && watchApi!!.liveRoomInfo != null &&
            watchApi!!.liveRoomInfo!!.owUser != null &&
            watchApi!!.liveRoomInfo!!.owUser!!.uid == uid
        ) {
            // owner
            "1"
        } else if (watchApi?.getLiveStatusByUid(uid) == true) {
            // on mic
            "2"
        } else {
            "3"
        }
    }

    override fun takeMic(isEnable: Boolean, mediaType: Int?) {
        // linking is updated before the request, and no result callback is passed. A null
        // mediaType sends 3.
        linking.value = isEnable
        linkMicApi?.takeMic(
            UserSession.getUid()
                .toString(), isEnable, chatType.value, mediaType ?: 3, null
        )

    }

    /**
     * In channel type 0 the user counts as anchor when sitting on seat 1 or holding channel role
     * 1; in channel type 2, when on seat 1 or holding role 2. Any other channel type, or no watch
     * API, gives false. Example: a role-2 user off seat 1 in a type-0 room is not an anchor.
     */
    override fun isAnchor():Boolean{
        watchApi?.let {
            if(it.liveRoomInfo?.channelInfo?.channelType==0){
                if(it.getMicInfo(1)?.user?.uid != UserSession.getUid()){
                    if(adminApi?.selfChannelRole?.value != 1){
                        return false
                    }
                }
                return true
            }
            if(it.liveRoomInfo?.channelInfo?.channelType==2){
                if(it.getMicInfo(1)?.user?.uid != UserSession.getUid()){
                    if(adminApi?.selfChannelRole?.value != 2){
                        return false
                    }
                }
                return true
            }
        }
        return false
    }

    override fun isAdministor():Boolean{
        // Channel roles 1, 2 and 3 count as admin. A null role or any other value gives false.
        adminApi?.selfChannelRole?.value?.run {
            if(this == 1){
                return true
            }
            if(this == 2){
                return true
            }
            if(this == 3){
                return true
            }
        }
        return false
    }

    /**
     * Only channel role 1 counts as owner; a missing role gives false.
     */
    override fun isRoomOwner() =  adminApi?.selfChannelRole?.value?.run {
        if(this == 1){
            true
        }else{
            false
        }
    }?:false

    override fun getRoomComponentManager(): LiveRoomComponentManager? {
        return componentManager
    }

    override fun getLinkSelfMicInfo(): LpfLiveroomtemplateV2.LiveInterconnectStreamInfo? {
        return selfMicInfo
    }

    override fun getChangeSeatTypeData(): MutableLiveData<Int> {
        return seatType
    }

    /**
     * Returns roomMemberList directly; the callback parameter is not invoked in this method.
     */
    override fun getRoomMemberList(callback: com.dorvarex.girgir.commonresource.callback.IDataCallback<List<List<UserInfoWithLinkStatus>>>?): MutableLiveData<List<UserInfoWithLinkStatus>>? {
        return roomMemberList
    }

    /**
     * The uid equal to UserSession.getUid() is removed, everyone else starts as INVITE, and showPosition is
     * recomputed afterwards.
     */
    override fun queryRoomMemberList() {
        // Members fetched with query type 2. A failed query leaves the current list and
        // showPosition as they were.
        LinkRequests.queryApplyAndOtherUserList(sid, 2,
            object : com.dorvarex.girgir.commonresource.callback.IDataCallback<GirgirLiveplay.QueryApplyAndOtherUserListResp> {
                override fun onDataLoaded(data: GirgirLiveplay.QueryApplyAndOtherUserListResp) {
                    roomMemberList.value = convertToUserInfoWithLinkStatusList(
                        data.otherUserInfoList?.filterNot { it.uid == UserSession.getUid() } ?: ArrayList(),
                        LinkInviteStatus.INVITE
                    )
                    updateShowPosition()
                }

                override fun onDataNotAvailable(errorCode: Int, desc: String) {}
            })
    }

    /**
     * Runs only when quick join is on. When the member callback delivers, the first row in the
     * first list with status ACCEPT is invited as a quick join with source type 2 and its applied
     * seat, and the loop stops.
     */
    override fun autoInviteToLinkWhenMicCloseInQuickJoin() {
        if (isQuickJoinOpen()) {
            getRoomMemberList(object :
                com.dorvarex.girgir.commonresource.callback.IDataCallback<List<List<UserInfoWithLinkStatus>>> {
                override fun onDataLoaded(data: List<List<UserInfoWithLinkStatus>>) {
                    data[0]?.run {
                        for (item in this) {
                            if (item.status == LinkInviteStatus.ACCEPT) {
                                inviteToLink(item.userInfo.uid, 2, item.applyPosition
                                        ?: 0, 0L, null, true)
                                break
                            }
                        }
                    }
                }

                override fun onDataNotAvailable(errorCode: Int, desc: String) {
                }
            })
        }
    }

    /**
     * True when at least one seat reports liveStatus 0, the same value the invite code treats as
     * an empty seat 1.
     */
    override fun hasEmptyMicSeat(): Boolean {
        val emptyMicSeat = watchApi?.micInfos?.filterValues {
            it.liveStatus == 0
        }
        return !FP.isEmpty(emptyMicSeat)
    }

    /**
     * Refusal is fire-and-forget: the reply is reported, applying is cleared, the refusal is sent
     * without a callback, and the pending invite is cleared before any server answer.
     */
    override fun refuseInvite(
        recieveLinkInviteUnicastData: LpfLiveinterconnect.InviteLiveInterconnectUnicast,
        isAutoRefuse: Boolean
    ) {
        LogFacade.info("RoomLinkDataSource", "refuseInvite")
        StatsReporter.reportInviteReply("2", "", "")
        applying.value = false
        linkMicApi?.refuseInviteLiveInterconnectReq(
            recieveLinkInviteUnicastData.inviteUserInfo,
            chatType.value,
            recieveLinkInviteUnicastData.position
                ?: intArrayOf(0),
            isAutoRefuse, null
        )
        receiveInvite.value = null
        return
    }

    /**
     * Reads only the first seat held by uid. Media types 0 and 1, AV and audio in the operateMic
     * labels, count as mic open; no seat gives false.
     */
    override fun getIsMicOpen(uid: Long) = 
        run {
            watchApi?.micInfos?.filterValues {
                uid == it?.user?.uid
            }
            ?.run {
                val mediaType = this.entries.firstOrNull()?.value?.mediaType
                if (mediaType == 0) {
                    return@run true
                }
                if (mediaType == 1) {
                    return@run true
                }
                return@run false
            } ?: false
        }

    /**
     * Same lookup as getIsMicOpen. Media types 0 and 2, AV and video in the operateMic labels,
     * count as camera open.
     */
    override fun getIsCameraOpen(uid: Long) = 
        run {
            watchApi?.micInfos?.filterValues {
                uid == it?.user?.uid
            }?.run {
                val mediaType = this.entries.firstOrNull()?.value?.mediaType
                if (mediaType == 0) {
                    return@run true
                }
                if (mediaType == 2) {
                    return@run true
                }
                return@run false
            }?:false
        }

    /**
     * Accepts only room-data pushes that match both strings checked below. Parse errors are
     * swallowed by the empty handler passed to runSafely.
     */
    @MessageBinding
    fun onRoomDataChangeEvent(event: tv.athena.service.api.u65aa.u5fe2) {
        if ("girgirLivePlay" == event.蝞() && "refreshRoomData" == event.䡡()) {
            CrashReporter.runSafely({
                val data = GirgirLiveplay.RoomData.parseFrom(event.翸())
                LogFacade.info("RoomLinkDataSource", "refreshRoomData $data")
                if (data != null && data.applyUserInfoList != null) {
                    // 序列号变化时才刷新
                    if (data.serialNumber != (roomData.value?.serialNumber ?: 0L)) {
                        roomData.value = data
                    }
                }
            }, { })
        }
    }

    /**
     * Each seat application is first added to chat as a local message. When a seat is free it is
     * either invited at once or offered to the host in a confirm dialog; with no free seat only
     * the chat message remains.
     */
    @MessageBinding
    fun onApplyLiveInterConnect(event: tv.athena.service.api.u65aa.ua26b) {
        if ("girgirLivePlay" == event.誊() && "applyLiveInterConnectUnicast" == event.`₢`()) {
            CrashReporter.runSafely({
                val applyMessage = GirgirLiveplay.ApplyLiveInterConnectMessage.parseFrom(event.蝞())
                chatDS?.sendLocalMessage(ChatViewHolderType.TYPE_APPLY_LINK, "", user = applyMessage?.user)
                LogFacade.info("RoomLinkDataSource", "applyLiveInterConnectUnicast $applyMessage")
                if (hasEmptyMicSeat()) {
                    if (isQuickJoinOpen()) {
                        // Quick join invites straight away, with source type 2 and the seat the
                        // applicant asked for; isQuickJoin true suppresses the "sent" toast.
                        sendInRoomInvite(applyMessage.user, 2, applyMessage.position, isQuickJoin = true)
                    } else {
                        CommonDialog.Builder()
                            .content(String.format(ResourceUtil.getString(2131691422), applyMessage.user?.nickName))
                            .confirmText(ResourceUtil.getString(2131691258))
                            .cancelText(ResourceUtil.getString(2131689617))
                            .confirmListener(object : CommonDialog.Builder.OnConfirmListener {
                                override fun onConfirm() {
                                    sendInRoomInvite(applyMessage.user, 2, applyMessage.position)
                                }
                            })
                            .contentTextSize(15)
                            .build()
                            .show(ActivityTracker.getCurrentActivity())
                    }
                }
            }, { })
        }
    }

    /**
     * A kick-out closes the room for the current user and finishes the screen. The call is
     * launched on the main scope, so the LiveData updates inside closeLink happen on the main
     * thread.
     */
    @MessageBinding
    fun onKickOut(event: tv.athena.auth.api.u65aa.u5fe2) {
        mScope.launch {
            closeLink(UserSession.getUid(), true)
        }
    }

    /**
     * Always 0 here; no layout value is computed for this data source.
     */
    override fun getSeatListViewHeightAndTopMargin(): Float {
        return 0f
    }

    override fun loadData() {}

    override fun startPreview() {}

    override fun stopPreview() {}
}
