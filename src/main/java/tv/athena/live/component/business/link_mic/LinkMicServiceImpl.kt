/*
 * Receives link-mic unicast signals from the SlyBus, parses each payload into its protobuf message
 * and passes it to every registered LinkMicUnicastListener, and sends refusals of link-mic
 * invitations through LinkMicRepository. The constructor registers the instance on the bus. After
 * that, the binder calls registerUnicast, which picks a handler by comparing the event's method
 * string with the four name fields. The listener list is only read or changed while holding the
 * lock on this instance. Refusal results arrive asynchronously through the repository callback and
 * are forwarded to the caller's IDataCallback.
 */
package tv.athena.live.component.business.link_mic

import com.yy.liveplatform.proto.nano.LpfLiveinterconnect.ApplyConnectUpdateUnicast
import com.yy.liveplatform.proto.nano.LpfLiveinterconnect.InviteLiveInterconnectResultUnicast
import com.yy.liveplatform.proto.nano.LpfLiveinterconnect.InviteLiveInterconnectUnicast
import com.yy.liveplatform.proto.nano.LpfLiveinterconnect.LiveInterconnectEndUnicast
import com.yy.liveplatform.proto.nano.LpfLiveinterconnect.LiveInterconnectInfo
import com.yy.liveplatform.proto.nano.LpfLiveinterconnect.ReplyInviteLiveInterconnectReq
import com.yy.liveplatform.proto.nano.LpfLiveinterconnect.ReplyInviteLiveInterconnectResp
import tv.athena.annotation.MessageBinding
import tv.athena.annotation.ServiceRegister
import tv.athena.core.sly.SlyBus
import tv.athena.live.api.IDataCallback
import tv.athena.live.api.link_mic.ILinkMicService
import tv.athena.live.api.link_mic.ILinkMicService.LinkMicUnicastListener
import tv.athena.live.component.business.link_mic.repository.LinkMicRepository
import tv.athena.live.utils.ALog
import tv.athena.live.utils.ServiceUtils
import tv.athena.service.api.ServiceFailResult
import tv.athena.service.api.ServiceResponse
import tv.athena.service.api.event.UnicastEvent

/**
 * 连麦业务管理类
 */
@ServiceRegister(serviceInterface = ILinkMicService::class)
class LinkMicServiceImpl : ILinkMicService {

    companion object {
        private const val TAG = "LinkMicServiceImpl"
    }

    /**
     * 邀请连麦单播
     */
    private val inviteLiveInterconnectUnicast = "inviteLiveInterconnectUnicast"

    /**
     * 邀请连麦结果单播
     */
    private val inviteLiveInterconnectResultUnicast = "inviteLiveInterconnectResultUnicast"

    /**
     * 连麦结束单播
     */
    private val liveInterconnectEndUnicast = "liveInterconnectEndUnicast"

    /**
     * 上麦观众队列信息更新
     */
    private val liveInterconnectUpdateUnicast = "applyConnectUpdateUnicast"

    /**
     * Registered listeners in insertion order, read and written only inside synchronized(this).
     */
    private val mLinkMicUnicastListeners = arrayListOf<LinkMicUnicastListener>()

    private val mLinkMicRepository = LinkMicRepository()

    init {
        // Registering here lets the bus deliver UnicastEvent messages to registerUnicast as soon
        // as the object exists; without it no handler in this class runs.
        SlyBus.register(this)
    }

    override fun addLinkMicUnicastListener(listener: LinkMicUnicastListener) {
        synchronized(this) {
            // Adding a listener that is already present does nothing, so each listener is called
            // once per unicast.
            if (!mLinkMicUnicastListeners.contains(listener)) {
                mLinkMicUnicastListeners.add(listener)
            }
        }
    }

    override fun removeLinkMicUnicastListener(listener: LinkMicUnicastListener) {
        synchronized(this) {
            if (mLinkMicUnicastListeners.contains(listener)) {
                mLinkMicUnicastListeners.remove(listener)
            }
        }
    }

    /**
     * 分发连麦相关单播信令
     * @param event 信令
     */
    @MessageBinding
    fun registerUnicast(event: UnicastEvent) {
        val method = event.method
        // The match is on the exact method string. A method that equals none of the four fields
        // falls through the when, and the event is dropped without a log.
        when (method) {
            inviteLiveInterconnectUnicast -> handleInviteLiveInterconnectUnicast(event.payload)
            inviteLiveInterconnectResultUnicast -> handInviteLiveInterconnectResultUnicast(event.payload)
            liveInterconnectEndUnicast -> handleLiveInterconnectEndUnicast(event.payload)
            // This field holds "applyConnectUpdateUnicast", so that is the method string this
            // branch matches, not the field's own name.
            liveInterconnectUpdateUnicast -> handleLiveInterconnectUpdateUnicast(event.payload)
        }
    }

    /**
     * 收到邀请连麦单播
     * @param message 信令
     */
    private fun handleInviteLiveInterconnectUnicast(message: ByteArray) {
        // A malformed payload makes parseFrom throw, and the exception leaves registerUnicast
        // before anything is logged or any listener is called.
        val inviteLiveInterconnectUnicast =
            InviteLiveInterconnectUnicast.parseFrom(
                message
            )
        ALog.i(
            TAG,
            "handleInviteLiveInterconnectUnicast [inviteLiveInterconnectUnicast : $inviteLiveInterconnectUnicast]"
        )
        synchronized(this) {
            // Listeners run while the lock is held, so another thread calling add or remove waits
            // until this dispatch ends. toList() iterates a copy, so a listener that adds or
            // removes itself from inside the callback does not break the loop.
            mLinkMicUnicastListeners.toList().forEach {
                it.onInviteLiveInterconnect(inviteLiveInterconnectUnicast)
            }
        }
    }

    /**
     * 收到邀请连麦结果单播
     * @param message 信令
     */
    private fun handInviteLiveInterconnectResultUnicast(message: ByteArray) {
        val inviteconnectResultUnicast =
            InviteLiveInterconnectResultUnicast.parseFrom(
                message
            )
        ALog.i(
            TAG,
            "handInviteLiveInterconnectResultUnicast [inviteconnectResultUnicast : $inviteconnectResultUnicast]"
        )
        synchronized(this) {
            // Same locked, copied dispatch as the invitation handler.
            mLinkMicUnicastListeners.toList().forEach {
                it.onInviteLiveInterconnectResult(inviteconnectResultUnicast)
            }
        }
    }

    /**
     * 收到连麦结束单播
     * @param message 信令
     */
    private fun handleLiveInterconnectEndUnicast(message: ByteArray) {
        val liveInterconnectEndUnicast =
            LiveInterconnectEndUnicast.parseFrom(
                message
            )
        ALog.i(
            TAG,
            "handleLiveInterconnectEndUnicast [liveInterconnectEndUnicast : $liveInterconnectEndUnicast]"
        )
        synchronized(this) {
            mLinkMicUnicastListeners.toList().forEach {
                it.onLiveInterconnectEnd(liveInterconnectEndUnicast)
            }
        }
    }

    /**
     * 收到上麦观众队列信息更新
     * @param message 信令
     */
    private fun handleLiveInterconnectUpdateUnicast(message: ByteArray) {
        val applyConnectUpdate =
            ApplyConnectUpdateUnicast.parseFrom(
                message
            )
        ALog.i(
            TAG,
            "handleLiveInterconnectUpdateUnicast [$applyConnectUpdate]"
        )
        synchronized(this) {
            mLinkMicUnicastListeners.toList().forEach {
                it.onApplyConnectListUpdated(applyConnectUpdate)
            }
        }
    }

    /**
     * 拒绝邀请发起端
     * @param sid 频道号
     * @param replyInviteUserInfo 回复人
     * @param businessType 业务类型
     * @param position 被邀请者占位信息
     * @param isAutoReject 是否自动拒绝
     * @param callBack 回调
     */
    override fun refuseInviteLiveInterconnectReq(
        sid: Long,
        replyInviteUserInfo: LiveInterconnectInfo,
        businessType: Int,
        position: IntArray, isAutoReject: Boolean,
        callBack: IDataCallback<ReplyInviteLiveInterconnectResp>?
    ) {
        // A non-positive channel id is rejected before any request is built. For sid = 0 the
        // callback gets IN_VALIED_SID and the repository is never called.
        if (sid <= 0) {
            ALog.i(
                "LinkMicViewModel",
                "refuseInviteLiveInterconnectReq [sid : $sid]"
            )
            callBack?.onDataNotAvailable(LinkMicViewModel.IN_VALIED_SID, "当前频道号值 异常")
            return
        }
        val replyReq =
            ReplyInviteLiveInterconnectReq().apply {
                this.sid = sid
                // isAccept is fixed to false, so every request built here is a refusal.
                isAccept = false
                this.replyInviteUserInfo = replyInviteUserInfo
                this.businessType = businessType
                this.position = position
                this.isAutoReject = isAutoReject
            }
        ALog.i(
            "LinkMicViewModel",
            "refuseInviteLiveInterconnectReq [req : $replyReq]"
        )
        // The reply is asynchronous. With a null callBack the request is still sent and its
        // outcome is only logged.
        mLinkMicRepository.replyInviteLiveInterConnectReq(replyReq, object :
            ServiceUtils.SvcResultCusRetryCallBack<ReplyInviteLiveInterconnectResp>() {
            // Supplies a new empty response object each time the callback asks for one.
            override fun get(): ReplyInviteLiveInterconnectResp {
                return ReplyInviteLiveInterconnectResp()
            }

            override fun onMessageSuccess(response: ServiceResponse<ReplyInviteLiveInterconnectResp>) {
                ALog.i(
                    "LinkMicViewModel",
                    "refuseInviteLiveInterconnectReq onMessageSuccess [code : ${response.data.code}]"
                )
                // response.data is passed on whatever its code is; the code is only logged here,
                // not checked.
                callBack?.onDataLoaded(response.data)
            }

            override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
                //记录日志
                ALog.i(
                    "LinkMicViewModel",
                    "refuseInviteLiveInterconnectReq onMessageFail [errorCode : ${errorCode.code}]"
                )
                // The service's failure code and message go through the same onDataNotAvailable
                // path as the invalid-sid case.
                callBack?.onDataNotAvailable(errorCode.code, errorCode.message)
            }
        })
    }
}
