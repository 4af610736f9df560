/*
 * Sends channel, heartbeat, chat-history and payphone requests through ServiceUtils, and
 * subscribes to channel broadcasts. Each request method fills a protobuf nano request and wraps it
 * in a ServiceUtils.ServiceReq that names a server and a function. It then hands the ServiceReq to
 * ServiceUtils.send with the caller's SvcResultCusRetryCallBack, which receives the outcome.
 * Nothing here keeps state between calls; the constants below supply the server and function names
 * each request is sent under.
 */
package tv.athena.live.channel

import com.yy.liveplatform.proto.nano.LpfChannel.EntranceChannelReq
import com.yy.liveplatform.proto.nano.LpfChannel.EntranceChannelResp
import com.yy.liveplatform.proto.nano.LpfChannel.GetChannelRoleReq
import com.yy.liveplatform.proto.nano.LpfChannel.GetChannelRoleResp
import com.yy.liveplatform.proto.nano.LpfChannel.GetNoticeReq
import com.yy.liveplatform.proto.nano.LpfChannel.GetNoticeResp
import com.yy.liveplatform.proto.nano.LpfChannel.HeartbeatReq
import com.yy.liveplatform.proto.nano.LpfChannel.HeartbeatResp
import com.yy.liveplatform.proto.nano.LpfChannel.InviteUserToChannelReq
import com.yy.liveplatform.proto.nano.LpfChannel.InviteUserToChannelResp
import com.yy.liveplatform.proto.nano.LpfChannel.SetNoticeReq
import com.yy.liveplatform.proto.nano.LpfChannel.SetNoticeResp
import com.yy.liveplatform.proto.nano.LpfChannel.TransferChannelManagerReq
import com.yy.liveplatform.proto.nano.LpfChannel.TransferChannelManagerResp
import com.yy.liveplatform.proto.nano.LpfExtbzPayphoneOperation
import com.yy.liveplatform.proto.nano.LpfHeartbeat
import com.yy.liveplatform.proto.nano.LpfIm.GetChatHistoryReq
import com.yy.liveplatform.proto.nano.LpfIm.GetChatHistoryResp

import tv.athena.live.api.IDataCallback
import tv.athena.live.basesdk.config.BaseDataConfig
import tv.athena.live.utils.ALog
import tv.athena.live.utils.ServiceUtils

object ChannelRepositiy {

    const val TAG = "ChannelRepositiy"

    /**
     * Both heartbeat senders use this server name together with FUN_HEARTBEAT, which holds the
     * same string.
     */
    private const val HEARTBEAT_SERVER_NAME = "lpfHeartbeat"

    const val HEARTBEAT_TYPE_CHANNEL = 1

    const val HEARTBEAT_TYPE_LIVE = 2

    /**
     * Server name for the invite, entrance, notice, role, manager-transfer and chat-history
     * requests.
     */
    private const val CHANNEL_SERVICE_NAME = "lpfChannel"

    private const val FUN_INVITE_USER_T0_CHANNEL = "inviteUserToChannel"

    private const val FUN_HEARTBEAT = "lpfHeartbeat"

    private const val FUN_GET_ENTRANCE_CHANNEL = "entranceChannel"

    private const val FUN_SET_ROOM_NOTICE = "setNotice"

    private const val FUN_GET_ROOM_NOTICE = "getNotice"

    private const val FUN_GET_CHANNEL_ROLE = "getChannelRole"

    private const val FUN_TRANSFER_CHANNEL_MANAGER = "transferChannelManager"

    private const val FUN_GET_CHAT_HISTORY = "getChatHistorys"

    private const val FUN_GET_LIVEROOM_HEARTBEAT = "heartbeat"


    /**
     * 订阅顶级频道的广播
     */
    fun registerChannelBroadcast(topSid: Long) {
        // Passes a null callback, so the subscription result is not reported to the caller.
        registerChannelBroadcast(topSid, null)
    }

    /**
     * The broadcast type comes from BaseDataConfig, widened to Long. Any Throwable from reading it
     * or subscribing is logged and swallowed, and this method does not notify callback in that
     * case.
     */
    fun registerChannelBroadcast(topSid: Long, callback: IDataCallback<Int>?) {
        try {
            ALog.i(TAG, "registerChannelBroadcast broadcastType: ${BaseDataConfig.getBroadcastType().toLong()} ;topSid: $topSid")
            ServiceUtils.subscribeBroadcast(BaseDataConfig.getBroadcastType().toLong(), topSid, callback)
        } catch (e: Throwable) {
            ALog.i(TAG, "registerChannelBroadcast error e = $e")
        }
    }


    /**
     * 取消订阅顶级频道的广播
     */
    fun unRegisterChannelBroadcast(topSid: Long) {
        unRegisterChannelBroadcast(topSid, null)
    }

    /**
     * Mirrors registerChannelBroadcast: same broadcast type, same logging and swallowing of any
     * Throwable.
     */
    fun unRegisterChannelBroadcast(topSid: Long, callback: IDataCallback<Int>?) {
        try {
            val broadcastType = BaseDataConfig.getBroadcastType().toLong()
            ServiceUtils.unsubscribeBroadcast(broadcastType, topSid, callback)
        } catch (e: Throwable) {
            ALog.i(TAG, "unRegisterChannelBroadcast error e = $e")
        }
    }

    /**
     *  邀请多个用户到频道
     */
    fun inviteUserToChannelReq(
        anchorUid: Long,
        sid: Long,
        toUids: LongArray,
        extend: String,
        call: ServiceUtils.SvcResultCusRetryCallBack<InviteUserToChannelResp>
    ) {
        // The request is built with apply and then passed to run, so inside run this is the
        // finished InviteUserToChannelReq.
        InviteUserToChannelReq().apply {
            this.anchorUid = anchorUid
            this.sid = sid
            this.toUids = toUids
            this.extend = extend
        }.run {
            val req = ServiceUtils.ServiceReq().apply {
                mFunctionName = FUN_INVITE_USER_T0_CHANNEL
                mServerName = CHANNEL_SERVICE_NAME
                // this@run is the InviteUserToChannelReq; a plain this here would be the
                // ServiceReq being configured.
                mReqParam = this@run
            }
            ServiceUtils.send(req, call)
        }
    }

    /**
     *  发送加入房间的心跳包
     */
    fun sendJoinChannelHeartBeat(
        heartbeatReq: HeartbeatReq,
        resultCallBack: ServiceUtils.SvcResultCusRetryCallBack<HeartbeatResp>
    ) {
        // heartbeatReq is sent as given; the caller fills every field.
        val req = ServiceUtils.ServiceReq().apply {
            mServerName = HEARTBEAT_SERVER_NAME
            mFunctionName = FUN_HEARTBEAT
            mReqParam = heartbeatReq
        }
        ServiceUtils.send(req, resultCallBack)
    }

    /**
     *  发送直播时候的心跳包
     */
    fun sendHeartBeat(
        heartbeatReq: LpfHeartbeat.LpfHeartbeatReq,
        resultCallBack: ServiceUtils.SvcResultCusRetryCallBack<LpfHeartbeat.LpfHeartbeatResp>
    ) {
        // Same server and function names as sendJoinChannelHeartBeat; only the request and
        // response types differ, here the LpfHeartbeat ones.
        val req = ServiceUtils.ServiceReq().apply {
            mServerName = HEARTBEAT_SERVER_NAME
            mFunctionName = FUN_HEARTBEAT
            mReqParam = heartbeatReq
        }
        ServiceUtils.send(req, resultCallBack)
    }

    /**
     *  查询频道入口信息
     */
    fun entranceChannel(
        entranceChannelReq: EntranceChannelReq,
        call: ServiceUtils.SvcResultCusRetryCallBack<EntranceChannelResp>

    ) {
        // entranceChannelReq is sent as given, unlike the methods below, which build their request
        // from parameters.
        val req = ServiceUtils.ServiceReq().apply {
            mFunctionName = FUN_GET_ENTRANCE_CHANNEL
            mServerName = CHANNEL_SERVICE_NAME
            mReqParam = entranceChannelReq
        }
        ServiceUtils.send(req, call)
    }

    /**
     * 获取公告
     */
    fun getRoomNotice(
        uid: Long,
        sid: Long,
        call: ServiceUtils.SvcResultCusRetryCallBack<GetNoticeResp>
    ) {
        // Same apply-then-run pattern as inviteUserToChannelReq, with this@run being the
        // GetNoticeReq.
        GetNoticeReq().apply {
            this.uid = uid
            this.sid = sid
        }.run {
            val req = ServiceUtils.ServiceReq().apply {
                mFunctionName = FUN_GET_ROOM_NOTICE
                mServerName = CHANNEL_SERVICE_NAME
                mReqParam = this@run
            }
            ServiceUtils.send(req, call)
        }
    }


    /**
     *  设置公告
     */

    fun setRoomNotice(
        uid: Long,
        sid: Long,
        content: String,
        call: ServiceUtils.SvcResultCusRetryCallBack<SetNoticeResp>
    ) {
        // content is copied unchanged; no length or empty check happens here.
        SetNoticeReq().apply {
            this.uid = uid
            this.sid = sid
            this.content = content
        }.run {
            val req = ServiceUtils.ServiceReq().apply {
                mFunctionName = FUN_SET_ROOM_NOTICE
                mServerName = CHANNEL_SERVICE_NAME
                mReqParam = this@run
            }
            ServiceUtils.send(req, call)
        }
    }

    /**
     *  查询角色信息
     */
    fun getChannelRole(
        sid: Long,
        uid: Long,
        call: ServiceUtils.SvcResultCusRetryCallBack<GetChannelRoleResp>
    ) {
        // Parameters come as sid then uid, the reverse of getRoomNotice, so callers must pass them
        // in this order.
        GetChannelRoleReq().apply {
            this.uid = uid
            this.sid = sid
        }.run {
            val req = ServiceUtils.ServiceReq().apply {
                mFunctionName = FUN_GET_CHANNEL_ROLE
                mServerName = CHANNEL_SERVICE_NAME
                mReqParam = this@run
            }
            ServiceUtils.send(req, call)
        }
    }

    /**
     *  切换频道管理员
     */
    fun transferChannelManager(
        sid: Long,
        uid: Long,
        call: ServiceUtils.SvcResultCusRetryCallBack<TransferChannelManagerResp>
    ) {
        // The uid parameter is sent as the request's targetUid field.
        TransferChannelManagerReq().apply {
            this.sid = sid
            this.targetUid = uid
        }.run {
            val req = ServiceUtils.ServiceReq().apply {
                mFunctionName = FUN_TRANSFER_CHANNEL_MANAGER
                mServerName = CHANNEL_SERVICE_NAME
                mReqParam = this@run
            }
            ServiceUtils.send(req, call)
        }
    }

    /**
     * 获取房间历史消息
     */
    fun getChatHistory(
        toIdType: String, toId: Long, beginTimestamp: Long,
        endTimestamp: Long, limit: Int, call: ServiceUtils.SvcResultCusRetryCallBack<GetChatHistoryResp>
    ) {
        // All five values are copied unchanged; the time range and limit are not checked here.
        GetChatHistoryReq().apply {
            this.toIdType = toIdType
            this.toId = toId
            this.beginTimestamp = beginTimestamp
            this.endTimestamp = endTimestamp
            this.limit = limit
        }.run {
            val req = ServiceUtils.ServiceReq().apply {
                mFunctionName = FUN_GET_CHAT_HISTORY
                mServerName = CHANNEL_SERVICE_NAME
                mReqParam = this@run
            }
            ServiceUtils.send(req, call)
        }
    }

    /**
     * Unlike the other senders, the server and function names are inline literals. The ServiceReq
     * itself is the receiver of run, so send gets this directly.
     */
    fun reportPayphone(req: LpfExtbzPayphoneOperation.ReportPayphoneReq,
                       resultCallBack: ServiceUtils.SvcResultCusRetryCallBack<LpfExtbzPayphoneOperation.ReportPayphoneResp>) {
        ServiceUtils.ServiceReq().apply {
            this.mServerName = "lpfExtbzPayphoneOperation"
            this.mFunctionName = "reportPayphone"
            this.mReqParam = req
        }.run {
            ServiceUtils.send(this, resultCallBack)
        }
    }

}
