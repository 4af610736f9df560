/*
 * Turns link-mic actions into server requests and reacts to link-mic unicasts for one component.
 * Most request methods read the current sid through mComponentContext, which onCreate sets. They
 * run local checks that report IN_VALIED_SID through the callback's onDataNotAvailable, build an
 * LpfLiveinterconnect or LpfMedia request, and send it through mLinkMicRepository. The reply then
 * goes to onDataLoaded or onDataNotAvailable. Unicasts reach the override methods because onCreate
 * registers this object with the ILinkMicService from Axis, and onDestroy removes it again and
 * cancels the heartbeat helper. hasLink is the shared uid-to-sid record, written by takeMic and
 * the video methods.
 */
package tv.athena.live.component.business.link_mic

import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.yy.liveplatform.proto.nano.LpfLiveinterconnect
import com.yy.liveplatform.proto.nano.LpfMedia
import tv.athena.core.axis.Axis
import tv.athena.live.api.IDataCallback
import tv.athena.live.api.broadcast.IBroadcastComponentApi
import tv.athena.live.api.link_mic.ILinkMicService
import tv.athena.live.api.roominfo.RoomInfoApi
import tv.athena.live.api.videoarea.VideoAreaComponentApi
import tv.athena.live.base.arch.IComponentViewModel
import tv.athena.live.base.manager.ComponentContext
import tv.athena.live.basesdk.thunderblotwrapper.ThunderHandle
import tv.athena.live.component.business.link_mic.repository.LinkMicRepository
import tv.athena.live.utils.ALog
import tv.athena.live.utils.ServiceUtils
import tv.athena.service.api.ServiceFailResult
import tv.athena.service.api.ServiceResult

/**
 * 这里管理连麦多个交互，也会有对应的响应
 */
class LinkMicViewModel(val component: LinkMicComponent) : ILinkMicService.LinkMicUnicastListener, IComponentViewModel {
    /**
     * IN_VALIED_SID is the code for every local check in this class, including checks on uids,
     * arrays and sids passed in by the caller, so only the message string tells which argument
     * failed; for example, inviteUid -1 and sid null both report -1000.
     */
    companion object {
        /**
         * Log tag for every ALog call in this class, including those inside the anonymous
         * repository callbacks.
         */
        const val TAG = "LinkMicViewModel"

        /**
         * sid未初始化
         */
        const val IN_VALIED_SID = -1000
    }

    // 组件上下文，用于获取当前频道等数据
    private var mComponentContext: ComponentContext? = null

    // 发送连麦请求的仓库
    private val mLinkMicRepository: LinkMicRepository = LinkMicRepository()

    /**
     * Looked up in onCreate from the component manager and null until then or when no such
     * component exists; takeMic calls it through ?., so while it is null nothing starts or stops
     * the push, yet takeMic still reports 0 to its callback.
     */
    private var mBroadcastApi: IBroadcastComponentApi? = null

    private var mVideoAreaComponentApi: VideoAreaComponentApi? = null

    /**
     * Taken from the component context in onCreate; takeMic passes the fetched live token to it
     * through updateToken, which is skipped while it is null.
     */
    private var mThunderHandle: ThunderHandle? = null

    /**
     * 已经被连麦的人的 uid 到 sid 的映射
     */
    private var hasLink: HashMap<String, String> = hashMapOf()

    /**
     * 连麦申请列表更新
     */
    private val mApplyConnectUpdateUnicast: MutableLiveData<LpfLiveinterconnect.ApplyConnectUpdateUnicast> = MutableLiveData()

    /**
     * 心跳倒计时管理类
     */
    private val mLinkHeartCountDownUtil: LinkHeartCountDownUtil =
        LinkHeartCountDownUtil(Long.MAX_VALUE, 3000L, mLinkMicRepository)

    /**
     * Must run before any request. Until mComponentContext is set, every sid lookup yields null,
     * so requests fail with IN_VALIED_SID. takeMic with isEnable false does not need the sid.
     */
    fun onCreate(component: LinkMicComponent) {
        // Only the context object is stored; the sid is read from its commonViewModel at every
        // request, so a sid that changes later is picked up by the next request without calling
        // onCreate again.
        mComponentContext = component.componentContext
        // Null whenever the component context or its thunderHandle is null, in which case the
        // token update in takeMic is silently skipped.
        mThunderHandle = mComponentContext?.thunderHandle
        //获取上层已经实现好的音视频组件
        mVideoAreaComponentApi = component.componentManager.getOtherComponentApi(VideoAreaComponentApi::class.java)
        //获取上层已经实现好的推流组件
        mBroadcastApi = component.componentManager.getOtherComponentApi(IBroadcastComponentApi::class.java)
        // 注册连麦单播监听器
        val liveMicService = Axis.getService(ILinkMicService::class.java)
        // Registering this object is what makes the invite, invite-result, interconnect-end and
        // apply-list overrides receive unicasts; if Axis returns no ILinkMicService, none of them
        // is ever called.
        liveMicService?.addLinkMicUnicastListener(this)
    }

    fun onDestroy() {
        // The heartbeat helper was built with mLinkMicRepository at construction; this is the only
        // place this class stops it.
        mLinkHeartCountDownUtil.cancel()
        // 反注册外部监听
        val liveMicService = Axis.getService(ILinkMicService::class.java)
        // Undoes the registration made in onCreate so unicasts stop reaching this object after
        // destroy.
        liveMicService?.removeLinkMicUnicastListener(this)
        val service = Axis.getService(ILinkMicService::class.java)
        service?.removeLinkMicUnicastListener(this)
    }

    /**
     * 逻辑数据处理
     */
    private fun resetData() {
        // Only logs; closeLiveInterconnectReq calls it, and no state such as hasLink or the
        // apply-list LiveData is cleared here.
        ALog.i(TAG, "resetData()")
    }

    /**
     * 个播邀请连麦单播
     */
    override fun onInviteLiveInterconnect(info: LpfLiveinterconnect.InviteLiveInterconnectUnicast) {
        // Only the isCancelInvite flag is logged; neither an invite nor its cancellation changes
        // any state in this class.
        ALog.i(TAG, "handleInviteLiveInterconnectUnicast[isCancelInvite : ${info.isCancelInvite}]")
    }

    /**
     * 个播邀请连麦结果单播
     */
    override fun onInviteLiveInterconnectResult(info: LpfLiveinterconnect.InviteLiveInterconnectResultUnicast) {
        // Only an accepted result leads to any action; a rejected one is logged and ignored.
        val isAccept = info.isAccept
        ALog.i(TAG, "handInviteLiveInterconnectResultUnicast [isAccept : $isAccept]")
        if (isAccept) {
            val sid = info.inviteUserInfo?.sid
            // The check below drops results for another channel but lets a result through while
            // the current sid is still unknown: currentId 100 with sid 200 returns early, while
            // currentId null goes on to refresh room info for 200.
            val currentId = mComponentContext?.commonViewModel?.sid
            //判断下是否是当前频道
            if (currentId != null && currentId != sid) {
                ALog.i(TAG, "handInviteLiveInterconnectResultUnicast [sid : $sid ] != [currentId : $currentId]")
                return
            }
            // A result with no inviteUserInfo, or no sid in it, triggers nothing; otherwise the
            // live room info for that sid is requested again through RoomInfoApi, if the component
            // manager has one.
            sid?.let {
                val componentApi: RoomInfoApi? = component.componentManager.getOtherComponentApi(RoomInfoApi::class.java)
                componentApi?.getLiveRoomInfo(it)
            }
        }
    }

    /**
     * 个播结束连麦单播
     */
    override fun onLiveInterconnectEnd(info: LpfLiveinterconnect.LiveInterconnectEndUnicast) {
        // hasLink is only logged here, not cleared, so entries leave the map only through
        // removeVideo or takeMic with isEnable false.
        ALog.i(TAG, "handleLiveInterconnectEndUnicast 处理连麦断开单播 businessType = ${info.businessType} 连麦个数：${hasLink.size}")
    }

    override fun onApplyConnectListUpdated(info: LpfLiveinterconnect.ApplyConnectUpdateUnicast) {
        // MutableLiveData.setValue must be called on the main thread; observers that are inactive
        // when an update arrives get only the latest value once their owner is active again, so
        // intermediate updates can be skipped.
        mApplyConnectUpdateUnicast.value = info
    }

    fun observeApplyListUpdateEvent(owner: LifecycleOwner, observer: Observer<LpfLiveinterconnect.ApplyConnectUpdateUnicast>) {
        // The observer is tied to owner's lifecycle and removed when it is destroyed; a newly
        // added observer receives the last stored update as soon as it is active, if one has
        // arrived before.
        mApplyConnectUpdateUnicast.observe(owner, observer)
    }

    /**
     * 拉取当前连麦列表
     * @param callBack 拉取结果回调
     */
    fun getInterConnectUserList(callBack: IDataCallback<LpfLiveinterconnect.GetInterconnectUserListResp>?) {
        // The sid comes from the component context, not from the caller; null and non-positive
        // values are rejected with different messages but the same IN_VALIED_SID code.
        val sid = mComponentContext?.commonViewModel?.sid
        if (sid == null) {
            ALog.i(TAG, "getInterConnectUserList sid == null")
            callBack?.onDataNotAvailable(IN_VALIED_SID, "当前频道号未初始化")
            return
        }

        if (sid <= 0) {
            ALog.i(TAG, "getInterConnectUserList [sid: $sid]")
            callBack?.onDataNotAvailable(IN_VALIED_SID, "当前频道号值异常")
            return
        }

        val req = LpfLiveinterconnect.GetInterconnectUserListReq().apply {
            this.sid = sid
            // businessType is always 1 for this list request; callers have no way to choose
            // another value.
            businessType = 1
        }
        ALog.i(TAG, "getInterConnectUserList [req: $req]")
        // get() returns a fresh empty response instance for the retry callback; every request in
        // this class supplies one the same way.
        mLinkMicRepository.getInterConnectUserListReq(req, object : ServiceUtils.SvcResultCusRetryCallBack<LpfLiveinterconnect.GetInterconnectUserListResp>() {
            override fun get() = LpfLiveinterconnect.GetInterconnectUserListResp()
            override fun onMessageSuccess(response: ServiceResult<LpfLiveinterconnect.GetInterconnectUserListResp>) {
                ALog.i(TAG, "getInterConnectUserList onMessageSuccess [code : ${response.message.code}]  [list: ${response.message.connectInfoUserList.size}] ")
                // The response is handed on whatever its code, so a reply with code != 0 still
                // arrives through onDataLoaded and the caller must check code; the batch, cancel,
                // close and apply methods instead send a non-zero code to onDataNotAvailable.
                callBack?.onDataLoaded(response.message)
            }

            override fun onMessageFail(errorCode: ServiceFailResult, ex: java.lang.Exception?) {
                ALog.i(TAG, "getInterConnectUserList onMessageFail ${errorCode.code} -- ${ex?.message}")
                // The failure reason passed on is errorCode.message, whereas several other methods
                // here pass errorCode.toString().
                callBack?.onDataNotAvailable(errorCode.code, errorCode.message)
            }
        })
    }

    /**
     * 发送个播或者替换邀请
     * @param inviteUid 主播被邀请者的 uid
     * @param inviteSid 主播被邀请者的 sid
     * @param position 邀请位置
     * @param businessType 透传的业务类型
     * @param callBack 请求到结果后的回调
     */
    fun sendInviteReq(inviteUid: Long, inviteSid: Long, position: IntArray = IntArray(0), businessType: Int, mediaType: Int, replaceUid: Long, extend: String?, callBack: IDataCallback<LpfLiveinterconnect.InviteLiveInterconnectResp>?) {
        // Passing inviteType by name selects the private overload below, because this public one
        // has no such parameter; every invite sent through here uses inviteType 1, and position
        // defaults to an empty array.
        sendInviteReq(inviteUid, inviteSid, position = position, extend = extend, businessType = businessType, inviteType = 1, mediaType = mediaType, replaceUid = replaceUid, callBack = callBack)
    }

    /**
     * 取消发送的邀请
     * @param inviteUid 主播被邀请者的 uid
     * @param inviteSid 主播被邀请者的 sid
     * @param callBack 请求到结果后的回调
     */
    fun cancelSendInviteReq(inviteUid: Long, inviteSid: Long, businessType: Int, callBack: IDataCallback<LpfLiveinterconnect.InviteLiveInterconnectResp>?) {
        // Uses inviteType 1, the same value the public sendInviteReq sends, with the private
        // cancelInviteReq.
        cancelInviteReq(inviteUid, inviteSid, businessType = businessType, inviteType = 1, callBack = callBack)
    }


    /**
     * 发送个播或者替换邀请
     * @param inviteUid 主播被邀请者的 uid
     * @param inviteSid 主播被邀请者的 sid
     * @param position 邀请位置
     * @param businessType 透传的业务类型
     * @param inviteType 邀请连麦类型
     * @param callBack 请求到结果后的回调
     */
    private fun sendInviteReq(inviteUid: Long, inviteSid: Long, position: IntArray = IntArray(0), extend: String? = "", businessType: Int, inviteType: Int, mediaType: Int, replaceUid: Long, callBack: IDataCallback<LpfLiveinterconnect.InviteLiveInterconnectResp>?) {
        // Checks run in the order sid null, sid <= 0, inviteUid <= 0, inviteSid <= 0, and the
        // first failure ends the call; for example sid 0 with inviteUid -1 reports only the sid
        // message.
        val sid = mComponentContext?.commonViewModel?.sid
        if (sid == null) {
            ALog.i(TAG, "sendInviteReq sid == null")
            callBack?.onDataNotAvailable(IN_VALIED_SID, "当前频道号没有初始化")
            return
        }

        if (sid <= 0) {
            ALog.i(TAG, "sendInviteReq [sid : $sid]")
            callBack?.onDataNotAvailable(IN_VALIED_SID, "当前频道号值异常")
            return
        }
        if (inviteUid <= 0) {
            ALog.i(TAG, "sendInviteReq [inviteUid : $inviteUid]")
            callBack?.onDataNotAvailable(IN_VALIED_SID, "inviteUid 值异常")
            return
        }
        if (inviteSid <= 0) {
            ALog.i(TAG, "sendInviteReq [inviteSid : $inviteSid]")
            callBack?.onDataNotAvailable(IN_VALIED_SID, "inviteSid 值异常")
            return
        }
        val req = LpfLiveinterconnect.InviteLiveInterconnectReq().apply {
            this.sid = sid
            this.inviteUid = inviteUid
            this.inviteSid = inviteSid
            this.inviteType = inviteType
            this.position = position
            // isCancelInvite false marks this as an invite; cancelInviteReq sends the same request
            // type with the flag set to true.
            this.isCancelInvite = false
            this.extend = extend
            this.businessType = businessType
            this.mediaType = mediaType
            // replaceUid, mediaType and businessType are forwarded without any local check, so 0
            // or negative values reach the server as given.
            this.replaceUid = replaceUid
        }
        ALog.i(TAG, "sendInviteReq [req : $req]")
        mLinkMicRepository.inviteLiveInterConnectReq(req, object : ServiceUtils.SvcResultCusRetryCallBack<LpfLiveinterconnect.InviteLiveInterconnectResp>() {
            override fun get() = LpfLiveinterconnect.InviteLiveInterconnectResp()
            override fun onMessageSuccess(response: ServiceResult<LpfLiveinterconnect.InviteLiveInterconnectResp>) {
                ALog.i(TAG, "sendInviteReq onMessageSuccess [code : ${response.message.code},${response.message}] ")
                // As in getInterConnectUserList, a reply with a non-zero code is still delivered
                // through onDataLoaded.
                callBack?.onDataLoaded(response.message)
            }

            override fun onMessageFail(errorCode: ServiceFailResult, ex: java.lang.Exception?) {
                ALog.i(TAG, "sendInviteReq onMessageFail ${errorCode.code} -- ${ex?.message}")
                callBack?.onDataNotAvailable(errorCode.code, errorCode.message)
            }
        })
    }

    fun sendBatchInviteReq(inviteUidArray: LongArray, inviteSid: Long, startPosition: IntArray = IntArray(0), extend: String? = "", businessType: Int, callBack: IDataCallback<LpfLiveinterconnect.BatchInviteLiveInterconnectResp>?) {
        // The batch takes its own sid from the component context, while inviteSid is a single
        // value shared by every uid in inviteUidArray.
        val sid = mComponentContext?.commonViewModel?.sid
        if (sid == null) {
            ALog.i(TAG, "sendBatchInviteReq sid == null")
            callBack?.onDataNotAvailable(IN_VALIED_SID, "当前频道号没有初始化")
            return
        }

        if (sid <= 0) {
            ALog.i(TAG, "sendBatchInviteReq [sid : $sid]")
            callBack?.onDataNotAvailable(IN_VALIED_SID, "当前频道号值异常")
            return
        }
        // Only emptiness is checked; individual uids inside the array, such as 0 or negative
        // values, reach the server unchanged.
        if (inviteUidArray.isEmpty()) {
            ALog.i(TAG, "sendBatchInviteReq [inviteUidArray : $inviteUidArray]")
            callBack?.onDataNotAvailable(IN_VALIED_SID, "inviteUid 值异常")
            return
        }
        if (inviteSid <= 0) {
            ALog.i(TAG, "sendBatchInviteReq [inviteSid : $inviteSid]")
            callBack?.onDataNotAvailable(IN_VALIED_SID, "inviteSid 值异常")
            return
        }
        val req = LpfLiveinterconnect.BatchInviteLiveInterconnectReq().apply {
            this.sid = sid
            this.inviteUids = inviteUidArray
            // startPosition is one array for the whole batch, not one entry per invited uid, and
            // defaults to empty.
            this.position = startPosition
            this.extend = extend
            this.businessType = businessType
        }
        ALog.i(TAG, "sendBatchInviteReq [req : $req]")
        mLinkMicRepository.batchInviteLiveInterconnectReq(req, object : ServiceUtils.SvcResultCusRetryCallBack<LpfLiveinterconnect.BatchInviteLiveInterconnectResp>() {
            override fun get() = LpfLiveinterconnect.BatchInviteLiveInterconnectResp()
            override fun onMessageSuccess(response: ServiceResult<LpfLiveinterconnect.BatchInviteLiveInterconnectResp>) {
                ALog.i(TAG, "sendBatchInviteReq onMessageSuccess [${response.message.code},${response.message}] ")
                // A reply with code != 0 counts as a failure here, with the server's message
                // string passed on as the reason.
                if (response.message.code != 0) {
                    callBack?.onDataNotAvailable(response.message.code, response.message.message)
                } else {
                    callBack?.onDataLoaded(response.message)
                }
            }

            override fun onMessageFail(errorCode: ServiceFailResult, ex: java.lang.Exception?) {
                ALog.i(TAG, "sendBatchInviteReq onMessageFail ${errorCode.code} -- ${ex?.message}")
                // errorCode.toString() is passed as the message, unlike sendInviteReq, which
                // passes errorCode.message.
                callBack?.onDataNotAvailable(errorCode.code, errorCode.toString())
            }
        })
    }

    /**
     * 取消邀请。
     * @param inviteUid 主播被邀请者的 uid
     * @param inviteSid 主播被邀请者的 sid
     * @param businessType 透传的业务类型
     * @param inviteType 邀请连麦类型
     * @param callBack 请求到结果后的回调
     */
    private fun cancelInviteReq(inviteUid: Long, inviteSid: Long, businessType: Int, inviteType: Int, callBack: IDataCallback<LpfLiveinterconnect.InviteLiveInterconnectResp>?) {
        // Runs the same four checks in the same order as the private sendInviteReq, with the same
        // IN_VALIED_SID code.
        val sid = mComponentContext?.commonViewModel?.sid
        if (sid == null) {
            ALog.i(TAG, "cancelSendInviteReq sid == null")
            callBack?.onDataNotAvailable(IN_VALIED_SID, "当前频道号没有初始化")
            return
        }

        if (sid <= 0) {
            ALog.i(TAG, "cancelSendInviteReq [sid : $sid]")
            callBack?.onDataNotAvailable(IN_VALIED_SID, "当前频道号 值异常")
            return
        }

        if (inviteUid <= 0) {
            ALog.i(TAG, "cancelSendInviteReq [inviteUid : $inviteUid]")
            callBack?.onDataNotAvailable(IN_VALIED_SID, "inviteUid 值异常")
            return
        }

        if (inviteSid <= 0) {
            ALog.i(TAG, "cancelSendInviteReq [inviteSid : $inviteSid]")
            callBack?.onDataNotAvailable(IN_VALIED_SID, "inviteSid 值异常")
            return
        }

        // Only the fields that identify the invite are set; position, extend, mediaType and
        // replaceUid keep the defaults of a new request object.
        val req = LpfLiveinterconnect.InviteLiveInterconnectReq().apply {
            this.sid = sid
            this.inviteUid = inviteUid
            this.inviteSid = inviteSid
            this.inviteType = inviteType
            this.isCancelInvite = true
            this.businessType = businessType
        }
        ALog.i(TAG, "cancelInviteReq [req : $req]")
        mLinkMicRepository.inviteLiveInterConnectReq(req, object : ServiceUtils.SvcResultCusRetryCallBack<LpfLiveinterconnect.InviteLiveInterconnectResp>() {
            override fun get(): LpfLiveinterconnect.InviteLiveInterconnectResp {
                return LpfLiveinterconnect.InviteLiveInterconnectResp()
            }

            override fun onMessageSuccess(response: ServiceResult<LpfLiveinterconnect.InviteLiveInterconnectResp>) {
                ALog.i(TAG, "cancelSendInviteReq onMessageSuccess [${response.message.code},${response.message}] ")
                // Same code handling as sendBatchInviteReq: a non-zero code goes to
                // onDataNotAvailable.
                if (response.message.code != 0) {
                    // code 非 0 视为失败，通过 message 字段表示失败原因
                    callBack?.onDataNotAvailable(response.message.code, response.message.message)
                } else {
                    callBack?.onDataLoaded(response.message)
                }
            }

            override fun onMessageFail(errorCode: ServiceFailResult, ex: java.lang.Exception?) {
                ALog.i(TAG, "cancelSendInviteReq onMessageFail ${errorCode.code} - ${errorCode.message}")
                callBack?.onDataNotAvailable(errorCode.code, errorCode.toString())
            }
        })
    }

    /**
     * 接受个播或者替换邀请
     * @param replyInviteUserInfo 个播邀请者的回调的邀请信息
     * @param businessType 透传的业务类型
     * @param position 连麦的位置
     * @param mediaType 连麦发起方媒体流类型
     * @param extend 接受邀请上麦的透传字段
     * @param callBack 请求到结果后的回调
     */
    fun acceptInviteLiveInterconnectReq(replyInviteUserInfo: LpfLiveinterconnect.LiveInterconnectInfo, businessType: Int, position: IntArray = intArrayOf(), mediaType: Int, extend: String? = "", callBack: IDataCallback<LpfLiveinterconnect.ReplyInviteLiveInterconnectResp>? = null) {
        // Only the sid is checked; replyInviteUserInfo, position and mediaType are sent exactly as
        // received.
        val sid = mComponentContext?.commonViewModel?.sid
        if (sid == null) {
            ALog.i(TAG, "acceptInviteLiveInterconnectReq sid == null")
            callBack?.onDataNotAvailable(IN_VALIED_SID, "当前频道号没有初始化")
            return
        }
        if (sid <= 0) {
            ALog.i(TAG, "acceptInviteLiveInterconnectReq [sid: $sid]")
            callBack?.onDataNotAvailable(IN_VALIED_SID, "当前频道号值异常")
            return
        }

        val req = LpfLiveinterconnect.ReplyInviteLiveInterconnectReq()
        req.sid = sid
        // This method always accepts and never auto-rejects; refusals go through
        // refuseInviteLiveInterconnectReq, which takes another path.
        req.isAccept = true
        req.replyInviteUserInfo = replyInviteUserInfo
        req.businessType = businessType
        req.isAutoReject = false
        req.position = position
        req.mediaType = mediaType
        req.extend = extend
        ALog.i(TAG, "acceptInviteLiveInterconnectReq [req : $req]")
        mLinkMicRepository.replyInviteLiveInterConnectReq(req, object : ServiceUtils.SvcResultCusRetryCallBack<LpfLiveinterconnect.ReplyInviteLiveInterconnectResp>() {
            override fun get(): LpfLiveinterconnect.ReplyInviteLiveInterconnectResp {
                return LpfLiveinterconnect.ReplyInviteLiveInterconnectResp()
            }

            override fun onMessageSuccess(response: ServiceResult<LpfLiveinterconnect.ReplyInviteLiveInterconnectResp>) {
                ALog.i(TAG, "acceptInviteLiveInterconnectReq onMessageSuccess [code : ${response.message.code},${response.message}]")
                // onDataLoaded runs before the code check, so the caller receives the reply even
                // when code != 0; only code 0 then refreshes room info, using the sid captured
                // before the request was sent.
                callBack?.onDataLoaded(response.message)
                if (response.message.code == 0) {
                    val componentApi: RoomInfoApi? = component.componentManager.getOtherComponentApi(RoomInfoApi::class.java)
                    componentApi?.getLiveRoomInfo(sid)
                }
            }

            override fun onMessageFail(errorCode: ServiceFailResult, ex: java.lang.Exception?) {
                ALog.i(TAG, "acceptInviteLiveInterconnectReq onMessageFail [code : ${errorCode.code}]")
                callBack?.onDataNotAvailable(errorCode.code, errorCode.toString())
            }

        })
    }

    /**
     * 拒绝个播或者替换邀请
     * @param replyInviteUserInfo 个播邀请者的回调的邀请信息
     * @param businessType 透传的业务类型
     * @param position 连麦邀请的位置
     * @param callBack 请求到结果后的回调
     */
    fun refuseInviteLiveInterconnectReq(replyInviteUserInfo: LpfLiveinterconnect.LiveInterconnectInfo, businessType: Int, position: IntArray, isAutoReject: Boolean = false, callBack: IDataCallback<LpfLiveinterconnect.ReplyInviteLiveInterconnectResp>?) {
        // Only a null sid is rejected here; a sid of 0 or below is passed on to ILinkMicService
        // without the check the other methods make.
        val sid = mComponentContext?.commonViewModel?.sid
        if (sid == null) {
            ALog.i(TAG, "refuseInviteLiveInterconnectReq sid == null")
            callBack?.onDataNotAvailable(IN_VALIED_SID, "当前频道号为初始化")
            return
        }
        val service = Axis.getService(ILinkMicService::class.java)
        // The refusal goes through the Axis service instead of mLinkMicRepository; if Axis returns
        // no service, nothing is sent and callBack is never called.
        service?.refuseInviteLiveInterconnectReq(sid, replyInviteUserInfo, businessType, position, isAutoReject, callBack)
    }


    /**
     * 关闭连麦
     * @param closeUid 主播关闭者的 uid
     * @param extend 透传字段
     * @param businessType 透传的业务类型
     * @param callBack 请求到结果后的回调
     */
    fun closeLiveInterconnectReq(closeUid: Long, businessType: Int, extend: String? = "", callBack: IDataCallback<LpfLiveinterconnect.CloseLiveInterconnectResp>? = null) {
        val sid = mComponentContext?.commonViewModel?.sid
        if (sid == null) {
            ALog.i(TAG, "closeLiveInterconnectReq sid == null")
            callBack?.onDataNotAvailable(IN_VALIED_SID, "当前频道号未初始化")
            return
        }

        if (sid <= 0) {
            ALog.i(TAG, "closeLiveInterconnectReq [sid : $sid]")
            callBack?.onDataNotAvailable(IN_VALIED_SID, "当前频道号值异常")
            return
        }

        // closeUid is checked after the two sid checks, so a missing sid is reported first even
        // when closeUid is also invalid.
        if (closeUid <= 0) {
            ALog.i(TAG, "closeLiveInterconnectReq [closeUid : $closeUid]")
            callBack?.onDataNotAvailable(IN_VALIED_SID, "closeUid 值异常")
            return
        }

        val req = LpfLiveinterconnect.CloseLiveInterconnectReq()
        req.sid = sid
        req.businessType = businessType
        req.closeUid = closeUid
        req.extend = extend
        ALog.i(TAG, "closeLiveInterconnectReq [req : $req]")
        mLinkMicRepository.closeLiveInterConnectReq(req, object : ServiceUtils.SvcResultCusRetryCallBack<LpfLiveinterconnect.CloseLiveInterconnectResp>() {
            override fun get(): LpfLiveinterconnect.CloseLiveInterconnectResp {
                return LpfLiveinterconnect.CloseLiveInterconnectResp()
            }

            override fun onMessageSuccess(response: ServiceResult<LpfLiveinterconnect.CloseLiveInterconnectResp>) {
                ALog.i(TAG, "closeLiveInterconnectReq onMessageSuccess [code : ${response.message.code},${response.message}]")
                // Unlike the accept path, a non-zero code is routed to onDataNotAvailable with the
                // server's message.
                if (response.message.code != 0) {
                    callBack?.onDataNotAvailable(response.message.code, response.message.message)
                } else {
                    callBack?.onDataLoaded(response.message)
                }
                // The room info refresh runs for every reply that reaches onMessageSuccess,
                // whether its code is 0 or not, but not on onMessageFail.
                val componentApi: RoomInfoApi? = component.componentManager.getOtherComponentApi(RoomInfoApi::class.java)
                componentApi?.getLiveRoomInfo(sid)
            }

            override fun onMessageFail(errorCode: ServiceFailResult, ex: java.lang.Exception?) {
                ALog.i(TAG, "closeLiveInterconnectReq onMessageFail [code : ${errorCode.code}]")
                callBack?.onDataNotAvailable(errorCode.code, errorCode.toString())
            }

        })
        // resetData runs as soon as the request is handed to the repository, before any reply or
        // failure arrives, and also after a rejection by the local checks is impossible since
        // those return earlier.
        resetData()
    }

    /**
     * 添加到直播视频显示区
     * @param remoteUid 需要添加视频的主播 uid
     * @param viewContainer 显示区域容器
     */
    @Deprecated(message = "连麦服务不在添加设置播放区域接口")
    fun addVideo(sid: String, remoteUid: String, viewContainer: ViewGroup, businessType: Int) {
        // Although deprecated, this still starts playback through VideoAreaComponentApi and
        // records the link in hasLink; businessType is only logged.
        ALog.i(TAG, "addVideo 调用播放模块， 进行播放 [sid: $sid] - [remoteUid: $remoteUid] - [viewContainer: $viewContainer] - [businessType : $businessType]")
        val componentApi: VideoAreaComponentApi? = component.componentManager.getOtherComponentApi(VideoAreaComponentApi::class.java)
        componentApi?.addVideo(sid, remoteUid, viewContainer)
        // The entry is written whether or not a VideoAreaComponentApi was found, keyed by
        // remoteUid with the sid string as value.
        hasLink[remoteUid] = sid
    }

    /**
     * 切换视频的显示区域
     */
    fun switchVideoContainer(sid: String, remoteUid: String, viewContainer: ViewGroup, businessType: Int) {
        //切换显示视图
        val componentApi: VideoAreaComponentApi? = component.componentManager.getOtherComponentApi(VideoAreaComponentApi::class.java)
        componentApi?.switchVideoContainer(sid, remoteUid, viewContainer)
        // A switch overwrites the remoteUid entry, so each uid maps to the sid given by the most
        // recent addVideo, switch or takeMic.
        hasLink[remoteUid] = sid
    }

    /**
     * 从直播视频显示区移除
     *
     * @param remoteUid 需要移除视频的主播 uid
     * @param businessType 透传的业务类型
     */
    @Deprecated(message = "连麦服务不在添加设置播放区域接口")
    fun removeVideo(sid: String, remoteUid: String, businessType: Int) {
        ALog.i(TAG, "removeVideo 停止调用播放模块,[sid: $sid] - [remoteUid: $remoteUid] - [businessType: $businessType]")
        // The hasLink entry is removed before the video is, and even when no VideoAreaComponentApi
        // is found.
        hasLink.remove(remoteUid)
        val componentApi: VideoAreaComponentApi? = component.componentManager.getOtherComponentApi(VideoAreaComponentApi::class.java)
        componentApi?.removeVideo(sid, remoteUid)
    }

    private fun sendApplyConnectReq(anchorUid: Long, businessType: Int, sid: Long, connectOpType: Int, callBack: IDataCallback<LpfLiveinterconnect.ApplyConnectResp>?) {
        // Shared by applyConnectReq with opType 0 and cancelApplyConnectReq with opType 1; unlike
        // the invite methods, the sid is supplied by the caller rather than read from the
        // component context, and anchorUid is checked first.
        if (anchorUid <= 0) {
            ALog.i(TAG, "sendApplyConnectReq [anchorUid : $anchorUid]")
            callBack?.onDataNotAvailable(IN_VALIED_SID, "anchorUid 值异常")
            return
        }
        if (sid <= 0) {
            ALog.i(TAG, "sendApplyConnectReq [sid : $sid]")
            callBack?.onDataNotAvailable(IN_VALIED_SID, "sid 值异常")
            return
        }

        val req = LpfLiveinterconnect.ApplyConnectReq()
        req.sid = sid
        req.anchorUid = anchorUid
        req.businessType = businessType
        req.opType = connectOpType
        ALog.i(TAG, "sendApplyConnectReq [req : $req]")
        mLinkMicRepository.sendApplyConnectReq(req, object : ServiceUtils.SvcResultCusRetryCallBack<LpfLiveinterconnect.ApplyConnectResp>() {
            override fun get(): LpfLiveinterconnect.ApplyConnectResp {
                return LpfLiveinterconnect.ApplyConnectResp()
            }

            override fun onMessageSuccess(response: ServiceResult<LpfLiveinterconnect.ApplyConnectResp>) {
                ALog.i(TAG, "sendApplyConnectReq onMessageSuccess [code : ${response.message.code},${response.message}]")
                // A non-zero code is a failure with the server's message; code 0 passes the reply
                // to onDataLoaded.
                if (response.message.code != 0) {
                    callBack?.onDataNotAvailable(response.message.code, response.message.message)
                } else {
                    callBack?.onDataLoaded(response.message)
                }
            }

            override fun onMessageFail(errorCode: ServiceFailResult, ex: java.lang.Exception?) {
                ALog.i(TAG, "sendApplyConnectReq onMessageFail $errorCode ")
                callBack?.onDataNotAvailable(errorCode.code, errorCode.toString())
            }

        })
    }

    /**
     * 申请主播连麦请求
     * @param anchorUid 连麦主播的uid
     * @param businessType 透传的业务类型
     */
    fun applyConnectReq(anchorUid: Long, businessType: Int, sid: Long, callback: IDataCallback<LpfLiveinterconnect.ApplyConnectResp>?) {
        // 申请连麦请求
        sendApplyConnectReq(anchorUid, businessType, sid, 0, callback)
    }

    /**
     * Same request as applyConnectReq but with opType 1 instead of 0.
     */
    fun cancelApplyConnectReq(anchorUid: Long, businessType: Int, sid: Long, callback: IDataCallback<LpfLiveinterconnect.ApplyConnectResp>?) {
        // 取消申请连麦请求
        sendApplyConnectReq(anchorUid, businessType, sid, 1, callback)
    }

    fun getApplyConnectListReq(anchorUid: Long, businessType: Int, sid: Long, callBack: IDataCallback<LpfLiveinterconnect.GetApplyConnectListResp>?) {
        // The request object is built before the checks and simply dropped if one fails; the sid
        // is supplied by the caller, and anchorUid is checked first.
        val req = LpfLiveinterconnect.GetApplyConnectListReq()
        if (anchorUid <= 0) {
            ALog.i(TAG, "getApplyConnectListReq [anchorUid : $anchorUid]")
            callBack?.onDataNotAvailable(IN_VALIED_SID, "anchorUid 值异常")
            return
        }
        if (sid <= 0) {
            ALog.i(TAG, "getApplyConnectListReq [sid : $sid]")
            callBack?.onDataNotAvailable(IN_VALIED_SID, "sid 值异常")
            return
        }
        req.sid = sid
        req.anchorUid = anchorUid
        req.businessType = businessType
        ALog.i(TAG, "getApplyConnectListReq [req : $req]")
        mLinkMicRepository.getApplyConnectListReq(req, object : ServiceUtils.SvcResultCusRetryCallBack<LpfLiveinterconnect.GetApplyConnectListResp>() {
            override fun get(): LpfLiveinterconnect.GetApplyConnectListResp {
                return LpfLiveinterconnect.GetApplyConnectListResp()
            }

            override fun onMessageSuccess(response: ServiceResult<LpfLiveinterconnect.GetApplyConnectListResp>) {
                ALog.i(TAG, "getApplyConnectListReq onMessageSuccess [code : ${response.message.code},${response.message}]")
                if (response.message.code != 0) {
                    callBack?.onDataNotAvailable(response.message.code, response.message.message)
                } else {
                    callBack?.onDataLoaded(response.message)
                }
            }

            override fun onMessageFail(errorCode: ServiceFailResult, ex: java.lang.Exception?) {
                ALog.i(TAG, "getApplyConnectListReq onMessageFail $errorCode ")
                // Failure reason is errorCode.message, while sendApplyConnectReq passes
                // errorCode.toString().
                callBack?.onDataNotAvailable(errorCode.code, errorCode.message)
            }

        })
    }

    /**
     * 上麦
     * @param uid 请求上麦人的 uid
     * @param mediaType 媒体流类型
     */
    fun takeMic(uid: String, isEnable: Boolean, mediaType: Int, businessType: Int, callBack: IDataCallback<Int>?) {
        ALog.i(TAG, "takeMic($uid, $isEnable, $mediaType, $businessType)")
        // Enabling needs a live token from the server before the push starts; disabling stops the
        // push at once, with no server call and no sid check.
        if (isEnable) {
            val sid = mComponentContext?.commonViewModel?.sid
            // A missing or non-positive sid reports IN_VALIED_SID through callBack and returns.
            if (null == sid) {
                ALog.i(TAG, "takeMic sid == null")
                callBack?.onDataNotAvailable(IN_VALIED_SID, "当前频道号未初始化")
                return
            }
            if (sid <= 0) {
                ALog.i(TAG, "takeMic [sid : $sid] invalied")
                callBack?.onDataNotAvailable(IN_VALIED_SID, "当前频道号值异常")
                return
            }
            ALog.i(TAG, "takeMic [sid: $sid)")
            val req = LpfMedia.GetLiveTokenReq()
            // The token request carries only the current sid.
            req.sid = sid
            mLinkMicRepository.getLiveToken(req, object : ServiceUtils.SvcResultCusRetryCallBack<LpfMedia.GetLiveTokenResp>() {
                override fun get(): LpfMedia.GetLiveTokenResp {
                    return LpfMedia.GetLiveTokenResp()
                }

                override fun onMessageFail(errorCode: ServiceFailResult, ex: java.lang.Exception?) {
                    ALog.i(TAG, "getLiveToken() onMessageFail() $errorCode")
                    callBack?.onDataNotAvailable(errorCode.code, errorCode.message)
                }

                override fun onMessageSuccess(response: ServiceResult<LpfMedia.GetLiveTokenResp>) {
                    // 不打印完整响应，避免令牌写入日志
                    ALog.i(TAG, "takeMic onMessageSuccess  $isEnable [code : ${response.message.code}]")
                    // A non-zero code leaves hasLink, the token and the push unchanged, and
                    // reports the server's code and message.
                    if (response.message.code != 0) {
                        ALog.i(TAG, "getLiveToken() code = ${response.message.code}")
                        callBack?.onDataNotAvailable(response.message.code, response.message.message)
                    } else {
                        // Order on success: record uid to sid in hasLink, pass the token as bytes
                        // (Kotlin's String.toByteArray uses UTF-8) to mThunderHandle, start the
                        // push with mediaType through mBroadcastApi, then report 0.
                        hasLink[uid] = sid.toString()
                        mThunderHandle?.updateToken(response.message.token.toByteArray())
                        mBroadcastApi?.takeMic(isEnable, mediaType) // 开启推流
                        // Only the token length is logged, never the token itself.
                        ALog.i(TAG, "updateToken: length = " + response.message?.token?.length)
                        callBack?.onDataLoaded(0)
                    }
                }
            })
        } else {
            // Removing a uid that was never recorded does nothing, since HashMap.remove ignores
            // missing keys; the callback gets 0 right after the stop is requested, and mediaType
            // is not used on this path.
            hasLink.remove(uid)
            mBroadcastApi?.takeMic(false)
            callBack?.onDataLoaded(0)
            ALog.i(TAG, "takeMic size = ${hasLink.size}")
        }
    }

    fun opLivePositionReq(opUid: Long, opPosition: Int, opObject: Int, opType: Int, callBack: IDataCallback<LpfLiveinterconnect.OpLivePositionResp>?) {
        // opUid is checked before the sid, so opUid 0 with no sid reports the opUid message rather
        // than the sid one.
        val req = LpfLiveinterconnect.OpLivePositionReq()
        val sid = mComponentContext?.commonViewModel?.sid
        if (opUid <= 0) {
            ALog.i(TAG, "opLivePositionReq [opUid : $opUid]")
            callBack?.onDataNotAvailable(IN_VALIED_SID, "opUid 值异常")
            return
        }
        if (sid == null) {
            ALog.i(TAG, "opLivePositionReq sid == null")
            callBack?.onDataNotAvailable(IN_VALIED_SID, "sid 当前值未初始化")
            return
        }

        if (sid <= 0) {
            ALog.i(TAG, "opLivePositionReq [sid: $sid]")
            callBack?.onDataNotAvailable(IN_VALIED_SID, "sid 值异常")
            return
        }
        // opPosition, opObject and opType are forwarded without local checks.
        req.sid = sid
        req.opUid = opUid
        req.opPosition = opPosition
        req.opObject = opObject
        req.opType = opType
        ALog.i(TAG, "opLivePositionReq [req: $req]")
        mLinkMicRepository.opLivePositionReq(req, object : ServiceUtils.SvcResultCusRetryCallBack<LpfLiveinterconnect.OpLivePositionResp>() {
            override fun get(): LpfLiveinterconnect.OpLivePositionResp {
                return LpfLiveinterconnect.OpLivePositionResp()
            }

            override fun onMessageSuccess(response: ServiceResult<LpfLiveinterconnect.OpLivePositionResp>) {
                // Code 0 is success; any other code goes to onDataNotAvailable with the server's
                // message.
                if (response.message.code == 0) {
                    ALog.i(TAG, "opLivePositionReq success")
                    callBack?.onDataLoaded(response.message)
                } else {
                    ALog.i(TAG, "opLivePositionReq fail code:${response.message.code},message:${response.message}")
                    callBack?.onDataNotAvailable(response.message.code, response.message.message)
                }
            }

            override fun onMessageFail(errorCode: ServiceFailResult, ex: java.lang.Exception?) {
                ALog.i(TAG, "opLivePositionReq onMessageFail $errorCode")
                callBack?.onDataNotAvailable(errorCode.code, errorCode.message)
            }

        })
    }

    /**
     * 请求直接连麦，不需要对面主播同意。
     * @param businessType 直连连麦的业务类型
     * @param mediaType 连麦发起方媒体流类型
     * @param connectTuple 用户tuple对，包括sid，uid
     */
    fun directLiveInterconnectReq(businessType: Int, mediaType: Int, connectTuple: Array<LpfLiveinterconnect.ConnectTuple>, callBack: IDataCallback<LpfLiveinterconnect.DirectLiveInterconnectResp>?) {
        // No local checks and no sid from the component context: businessType, mediaType and the
        // tuples go to the server as given, an empty tuple array included.
        val req = LpfLiveinterconnect.DirectLiveInterconnectReq()
        req.businessType = businessType
        req.mediaType = mediaType
        req.connectTuples = connectTuple
        mLinkMicRepository.directLiveInterconnectReq(req, object : ServiceUtils.SvcResultCusRetryCallBack<LpfLiveinterconnect.DirectLiveInterconnectResp>() {
            override fun get(): LpfLiveinterconnect.DirectLiveInterconnectResp {
                return LpfLiveinterconnect.DirectLiveInterconnectResp()
            }

            override fun onMessageSuccess(response: ServiceResult<LpfLiveinterconnect.DirectLiveInterconnectResp>) {
                ALog.i(TAG, "directLiveInterconnectReq onMessageSuccess [${response.message.code},${response.message}]")
                // Code 0 is success; any other code is a failure carrying the server's message.
                if (response.message.code == 0) {
                    callBack?.onDataLoaded(response.message)
                } else {
                    callBack?.onDataNotAvailable(response.message.code, response.message.message)
                }
            }

            override fun onMessageFail(errorCode: ServiceFailResult, ex: java.lang.Exception?) {
                ALog.i(TAG, "directLiveInterconnectReq onMessageFail $errorCode ")
                callBack?.onDataNotAvailable(errorCode.code, errorCode.toString())
            }
        })
    }

    /**
     * 拉取指定邀请人的邀请连麦信息
     * @param inviterUid 邀请人uid
     * @param liveBzType 获取不同的直播的业务的邀请信息
     */
    fun getInviteLiveInterconnectReq(inviterUid: Long, liveBzType: IntArray, callBack: IDataCallback<LpfLiveinterconnect.GetInviteLiveInterconnectResp>?) {
        // No local checks: inviterUid 0 or negative and an empty liveBzType array are sent to the
        // server unchanged.
        val req = LpfLiveinterconnect.GetInviteLiveInterconnectReq()
        req.inviterUid = inviterUid
        req.liveBzType = liveBzType
        mLinkMicRepository.getInviteLiveInterconnectReq(req, object : ServiceUtils.SvcResultCusRetryCallBack<LpfLiveinterconnect.GetInviteLiveInterconnectResp>() {
            override fun get(): LpfLiveinterconnect.GetInviteLiveInterconnectResp {
                return LpfLiveinterconnect.GetInviteLiveInterconnectResp()
            }

            override fun onMessageSuccess(response: ServiceResult<LpfLiveinterconnect.GetInviteLiveInterconnectResp>) {
                ALog.i(TAG, "getInviteLiveInterconnectReq onMessageSuccess [${response.message.code},${response.message}]")
                // Code 0 is success; any other code is a failure, and onMessageFail passes
                // errorCode.toString() as the message.
                if (response.message.code == 0) {
                    callBack?.onDataLoaded(response.message)
                } else {
                    callBack?.onDataNotAvailable(response.message.code, response.message.message)
                }
            }

            override fun onMessageFail(errorCode: ServiceFailResult, ex: java.lang.Exception?) {
                ALog.i(TAG, "getInviteLiveInterconnectReq onMessageFail $errorCode ")
                callBack?.onDataNotAvailable(errorCode.code, errorCode.toString())
            }
        })
    }
}
