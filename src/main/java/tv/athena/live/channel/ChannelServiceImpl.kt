/*
 * Enters and leaves a live channel. Entering first sends a channel-service request with op true. A
 * zero result code then joins the Thunder media room under the same sid and uid and starts a
 * heartbeat. The caller hears back only when the media room reports success or an error, when a
 * main-thread timeout fires, or at once when no token is given. The pending callback, the stored
 * entrance response and the response flag are shared by the request callbacks, the Thunder event
 * overrides and the delayed runnable, and each reporting path nulls the callback after using it.
 * Leaving sends the same request with op false. Invite notices arriving on the bus are parsed and
 * passed to the registered listeners.
 */
package tv.athena.live.channel

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.AndroidRuntimeException

import com.yy.liveplatform.proto.nano.LpfChannel

import tv.athena.annotation.MessageBinding
import tv.athena.annotation.ServiceRegister
import tv.athena.core.sly.SlyBus
import tv.athena.klog.api.Logger
import tv.athena.live.api.IDataCallback
import tv.athena.live.api.channel.IChannelService
import tv.athena.live.basesdk.thunderblotwrapper.AbscThunderEventListener
import tv.athena.live.basesdk.thunderblotwrapper.ThunderHandleManager
import tv.athena.live.utils.ALog
import tv.athena.live.utils.LiveRoomBeatHeartUtils
import tv.athena.live.utils.ServiceUtils
import tv.athena.service.api.MessageResponse
import tv.athena.service.api.ServiceFailResult
import tv.athena.service.api.event.ServiceUnicastEvent

/**
 * 频道管理器
 */
@ServiceRegister(serviceInterface = IChannelService::class)
class ChannelServiceImpl : AbscThunderEventListener(), IChannelService {
    companion object {
        private const val TAG = "ChannelServiceImpl"
        /**
         * Marks that no media room join has been started; leaveChannel leaves the Thunder room
         * only when currentSid differs from this and equals the given sid.
         */
        private const val INVALID_SID = -1L
        private const val inviteUserToChannelNotice = "inviteUserToChannelNotice"
        /**
         * Delay in milliseconds after which joinRoom's posted runnable treats an unanswered media
         * room join as failed.
         */
        private const val ENTRANCE_CHANNEL_OVERTIME = 5000L
        /**
         * Error codes passed to onDataNotAvailable by the timeout runnable (401) and by onError
         * (400).
         */
        private const val JOIN_THUNDER_ROOM_OVER_TIME = 401//加入Ath超时error
        private const val JOIN_THUNDER_ROOM_ERROR = 400//加入Ath 房间失败error
    }

    init {
        // Registration lets the bus deliver ServiceUnicastEvent to the @MessageBinding method
        // registerUnicast.
        SlyBus.register(this)
    }

    /**
     * Set from the channel response code before the media join, cleared by the timeout or by a
     * successful leave request; onError does not clear it.
     */
    private var hasJoinAthRoom = false
    private var mEntranceChannelResp: LpfChannel.EntranceChannelResp? = null
    /**
     * Callback of the entrance in progress; a new entranceChannel call overwrites it, so a late
     * Thunder event reports to whichever callback is current.
     */
    private var iDataCallback: IDataCallback<IChannelService.EnterChannelResult>? = null
    private val mListeners = arrayListOf<IChannelService.EnterChannelListener>()

    private var currentSid = INVALID_SID
    private val mHandler = Handler(Looper.getMainLooper())

    /**
     * Set by onJoinRoomSuccess and onError so the pending timeout runnable does nothing once the
     * media room has answered.
     */
    private var hasResponse = false


    override fun entranceChannel(
        uid: Long,
        userName: String?,
        sid: Long,
        password: String?,
        token: String?,
        positionToken: String?,
        extend: String?,
        callBack: IDataCallback<IChannelService.EnterChannelResult>?
    ) {
        // Invalid ids are rejected here before any broadcast registration or request.
        if (uid <= 0 || sid <= 0) {
            //直播SDK内部错误
            ALog.e(TAG, "uid and sid must be greater than 0")
            if (callBack != null) {
                callBack.onDataNotAvailable(errorCode = -1, errorDesc = "uid and sid must be greater than 0")
            }
            return
        }


        // Registered before the request and not undone if it fails; leaveChannel unregisters it.
        ChannelRepositiy.registerChannelBroadcast(sid)

        iDataCallback = callBack
        // Cleared so a response from an earlier entrance cannot be reported for this one.
        mEntranceChannelResp = null
        entranceChannel(uid, userName, sid, true, password, token, positionToken, extend, object : ServiceUtils.SvcResultCusRetryCallBack<LpfChannel.EntranceChannelResp>() {
            override fun get(): LpfChannel.EntranceChannelResp {
                return LpfChannel.EntranceChannelResp()
            }

            /**
             * 请求失败
             */
            override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
                ALog.i(TAG, "entranceChannelReq ${errorCode.code} - [msg: ${errorCode.description}]")
                iDataCallback?.let {
                    it.onDataNotAvailable(errorCode.code, errorCode.description)
                }
                iDataCallback = null
            }

            /**
             * 请求成功
             */
            override fun onMessageSuccess(response: MessageResponse<LpfChannel.EntranceChannelResp>) {
                // Reflects only the channel-service result; the media room join that follows may
                // still fail.
                hasJoinAthRoom = response.message.code == 0
                ALog.i(TAG, "entranceChannelReq [code : ${response.resultCode}]" + response.message)
                if (response.message.code == 0) {
                    mEntranceChannelResp = response.message
                    //入频道成功
                    joinRoom(token, sid.toString(), uid.toString())

                    // Started as soon as the join is issued; the timeout, onError and leaveChannel
                    // stop it.
                    LiveRoomBeatHeartUtils.startChanelHeartbeat(sid, uid)
                } else {
                    //入频道 失败
                    LiveRoomBeatHeartUtils.endHeartbeat()
                    iDataCallback?.let {
                        // A rejected entrance still arrives through onDataLoaded, carrying the
                        // non-zero code, so callers must check the code in the result.
                        it.onDataLoaded(IChannelService.EnterChannelResult(response.message.code, response.message))
                    }
                    iDataCallback = null
                }
            }
        })
    }

    private fun joinRoom(token: String?, sid: String, uid: String) {
        currentSid = sid.toLong()

        // Leaves any earlier room and stops remote audio and video before the new join.
        ThunderHandleManager.leaveRoom()
        ThunderHandleManager.getMYYLiveRtcEngine()?.let {
            it.stopAllRemoteAudioStreams(true)
        }

        ThunderHandleManager.getMYYLiveRtcEngine()?.let {
            it.stopAllRemoteVideoStreams(true)
        }
        // Needed so onJoinRoomSuccess and onError of this class receive the join outcome.
        ThunderHandleManager.mAthLiveThunderEventCallback.registerThunderEventListener(this)
        if (token != null) {
                hasResponse = false
                // Drops every message on mHandler, including a timeout left from an earlier join,
                // before posting a new one.
                mHandler.removeCallbacksAndMessages(null)
                // 超时未收到进房回调则按失败处理
                mHandler.postDelayed({
                                         if (!hasResponse) {
                                             ALog.i(TAG, "joinRoom overtime channelId = $sid uid = $uid")
                                             iDataCallback?.let {
                                                 it.onDataNotAvailable(errorCode = JOIN_THUNDER_ROOM_OVER_TIME, errorDesc = "join thunder Room overtime")
                                             }
                                             iDataCallback = null
                                             ThunderHandleManager.leaveRoom()
                                             LiveRoomBeatHeartUtils.endHeartbeat()
                                             hasJoinAthRoom = false
                                         }
                                     }, ENTRANCE_CHANNEL_OVERTIME)

                val joinRes = ThunderHandleManager.joinRoom(token.toByteArray(Charsets.UTF_8), sid, uid)
                ALog.i(TAG, "call joinRoom = $sid uid = $uid joinRes=$joinRes")
                // A negative result is only logged; the outcome is left to onError or the timeout.
                if (joinRes < 0) {
                    ALog.i(TAG, "joinRoom thunder failed channelId = $sid uid = $uid")
                }
            } else {
                ALog.i(TAG, "token == null")
                // No media room is joined without a token; the channel's answer still reaches the caller.
                iDataCallback?.onDataLoaded(IChannelService.EnterChannelResult(0, mEntranceChannelResp))
                iDataCallback = null
                mEntranceChannelResp = null
            }
    }

    override fun entranceChannel(
        uid: Long,
        userName: String?,
        sid: String,
        password: String?,
        token: String?,
        positionToken: String?,
        extend: String?,
        callback: IDataCallback<IChannelService.EnterChannelResult>?
    ) {
        // A non-numeric sid makes toLong throw NumberFormatException before any validation.
        entranceChannel(uid, userName, sid.toLong(), password, token, positionToken, extend, callback)
    }


    /**
     * Reports the stored channel response with code 0, posts RoomStatusEvent with the room name,
     * and clears the pending state.
     */
    override fun onJoinRoomSuccess(room: String?, uid: String?, elapsed: Int) {
        super.onJoinRoomSuccess(room, uid, elapsed)
        ALog.i(TAG, "joinRoom success uid = $uid")
        iDataCallback?.let {
            it.onDataLoaded(IChannelService.EnterChannelResult(0, mEntranceChannelResp))
        }
        room?.let { ALog.i(TAG, "joinRoom success post RoomStatusEvent "); SlyBus.sendMessage(RoomStatusEvent(0, it)) }
        iDataCallback = null
        mEntranceChannelResp = null
        hasResponse = true
    }

    /**
     * Any Thunder error after listener registration counts as a join failure while a callback is
     * pending; the heartbeat is ended only in that case.
     */
    override fun onError(error: Int) {
        super.onError(error)
        ALog.i(TAG, "joinRoom onError uid")
        iDataCallback?.let {
            it.onDataNotAvailable(JOIN_THUNDER_ROOM_ERROR, "joinRoom onError")
            LiveRoomBeatHeartUtils.endHeartbeat()
        }
        iDataCallback = null
        hasResponse = true
    }

    override fun leaveChannel(uid: Long, sid: Long) {
        // Leaves with an empty extend string.
        leaveChannel(uid, sid, extend = "")
    }

    override fun leaveChannel(uid: Long, sid: Long, extend: String?) {
        ALog.i(TAG, "leaveChannel sid = $sid current_sid = $currentSid uid = $uid")
        // currentSid is not reset afterwards, so a later leave with the same sid unregisters and
        // leaves again.
        if (currentSid != INVALID_SID && sid == currentSid) {
            ThunderHandleManager.mAthLiveThunderEventCallback.unRegisterRtcEventListener(this)
            ThunderHandleManager.leaveRoom()
        }
        // Heartbeat and broadcast cleanup run whether or not the sid matched the joined room.
        LiveRoomBeatHeartUtils.endHeartbeat()
        ChannelRepositiy.unRegisterChannelBroadcast(sid)
        // Same entrance request with option false; a failure is only logged and hasJoinAthRoom
        // stays as it was.
        entranceChannel(uid, sid = sid, option = false, extend = extend ?: "", call = object : ServiceUtils.SvcResultCusRetryCallBack<LpfChannel.EntranceChannelResp>() {
            override fun get(): LpfChannel.EntranceChannelResp {
                return LpfChannel.EntranceChannelResp()
            }

            /**
             * 请求失败
             */
            override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
                ALog.i(TAG, "leaveChannel request fail errorCode = $errorCode")
            }

            /**
             * 请求成功
             */
            override fun onMessageSuccess(response: MessageResponse<LpfChannel.EntranceChannelResp>) {
                ALog.i(TAG, "leaveChannel request success ")
                hasJoinAthRoom = false
            }
        })
    }

    override fun leaveChannel(uid: Long, sid: String) {
        throw AndroidRuntimeException("****** 当前不支持String类型的SID ******")
    }


    override fun addEnterChannelListener(listener: IChannelService.EnterChannelListener) {
        // Keeps the list free of duplicates, so each listener is called once per notice.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener)
        }
    }

    override fun removeEnterChannelListener(listener: IChannelService.EnterChannelListener) {
        if (mListeners.contains(listener)) {
            mListeners.remove(listener)
        }
    }

    override fun hasJoinAthRoom(): Boolean {
        return hasJoinAthRoom
    }


    @MessageBinding
    fun registerUnicast(event: ServiceUnicastEvent) {
        Logger.info(TAG, "funcName:", event.funcName)
        // Only inviteUserToChannelNotice is handled; other function names are ignored.
        when (event.funcName) {
            inviteUserToChannelNotice -> handleInviteUserToChannelNotice(event)
            else -> {
            }
        }
    }

    private fun handleInviteUserToChannelNotice(event: ServiceUnicastEvent) {
        // Accepts the notice only from the lpfChannel server.
        if (inviteUserToChannelNotice.equals(event.funcName)
                && "lpfChannel".equals(event.serverName)) {
            try {
                // A parse failure is caught and logged, and no listener is called.
                val unicast: LpfChannel.InviteUserToChannelNotice = LpfChannel.InviteUserToChannelNotice.parseFrom(event.data)
                Logger.info(TAG, "inviteUserToChannelNotice,unicast:$unicast")
                for (listener in mListeners) {
                    listener.onEnterChannel(unicast)
                }
            } catch (e: Exception) {
                Logger.error(TAG, "parse inviteUserToChannelNotice fail", e)
            }
        }
    }

    override fun inviteUserToChannelReq(anchorUid: Long, sid: Long, toUids: LongArray, extend: String, callback: IDataCallback<Int>?) {
        // A failed request goes to onDataNotAvailable; a successful one passes the message's code,
        // not the transport result code, to onDataLoaded.
        ChannelRepositiy.inviteUserToChannelReq(anchorUid, sid, toUids, extend, object : ServiceUtils.SvcResultCusRetryCallBack<LpfChannel.InviteUserToChannelResp>() {
            override fun get(): LpfChannel.InviteUserToChannelResp {
                return LpfChannel.InviteUserToChannelResp()
            }

            /**
             * 请求失败
             */
            override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
                ALog.i("ChannelCommonImpl", "inviteUserToChannelReq onMessageFail code " + errorCode)
                if (callback != null) {
                    callback.onDataNotAvailable(errorCode.code, errorCode.description)
                }
            }

            /**
             * 请求成功
             */
            override fun onMessageSuccess(response: MessageResponse<LpfChannel.InviteUserToChannelResp>) {
                ALog.i("ChannelCommonImpl", "inviteUserToChannelReq onMessageSuccess code " + response.resultCode)
                if (callback != null) {
                    callback.onDataLoaded(response.message.code)
                }
            }
        })
    }

    /**
     * 功能描述 ：入频道/离开频道
     */
    private fun entranceChannel(uid: Long, userName: String? = "", sid: Long, option: Boolean,
                                password: String? = "", token: String? = "", positionToken: String? = "", extend: String? = "",
                                call: ServiceUtils.SvcResultCusRetryCallBack<LpfChannel.EntranceChannelResp>) {
        // When sid or uid is not positive nothing is sent and the callback is never invoked, so
        // the caller gets no answer.
        if (sid > 0 && uid > 0) {
            ALog.i(TAG, "channelModel.entranceChannel()  sid: $sid,uid: $uid, username: $userName, extend: $extend")
            var userName = userName;
            // An empty or null name falls back to the uid, e.g. uid 12345 is sent as userName
            // "12345".
            if (TextUtils.isEmpty(userName)) {
                userName = uid.toString()
                ALog.i(TAG, "entranceChannel userName = %s", userName)
            }
            val req = LpfChannel.EntranceChannelReq()
            req.sid = sid
            req.uid = uid
            req.op = option
            req.userName = userName
            // A null password, token, position token or extend is sent as an empty string.
            req.password = password ?: ""
            req.token = token ?: ""
            req.positionToken = positionToken ?: ""
            req.extend = extend ?: ""
            ALog.i(TAG, "entranceChannel req: $sid $uid")
            ChannelRepositiy.entranceChannel(req, call)
        }
    }

}
