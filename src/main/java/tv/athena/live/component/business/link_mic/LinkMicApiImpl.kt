/*
 * Exposes the link-mic operations of ILinkMicApi by forwarding each call to LinkMicViewModel. For
 * the overloads that omit a media type or extend value, it supplies fixed defaults. The references
 * are filled only by setComponent. Until then every method does nothing because of the null-safe
 * calls, so no request is sent and no callback runs. Results reach callers only through the
 * IDataCallback or Observer they pass in.
 */
package tv.athena.live.component.business.link_mic

import android.view.ViewGroup

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.yy.liveplatform.proto.nano.LpfLiveinterconnect
import com.yy.liveplatform.proto.nano.LpfLiveinterconnect.ApplyConnectResp
import com.yy.liveplatform.proto.nano.LpfLiveinterconnect.ApplyConnectUpdateUnicast
import com.yy.liveplatform.proto.nano.LpfLiveinterconnect.BatchInviteLiveInterconnectResp
import com.yy.liveplatform.proto.nano.LpfLiveinterconnect.CloseLiveInterconnectResp
import com.yy.liveplatform.proto.nano.LpfLiveinterconnect.ConnectTuple
import com.yy.liveplatform.proto.nano.LpfLiveinterconnect.DirectLiveInterconnectResp
import com.yy.liveplatform.proto.nano.LpfLiveinterconnect.GetApplyConnectListResp
import com.yy.liveplatform.proto.nano.LpfLiveinterconnect.GetInterconnectUserListResp
import com.yy.liveplatform.proto.nano.LpfLiveinterconnect.InviteLiveInterconnectResp
import com.yy.liveplatform.proto.nano.LpfLiveinterconnect.LiveInterconnectInfo
import com.yy.liveplatform.proto.nano.LpfLiveinterconnect.OpLivePositionResp
import com.yy.liveplatform.proto.nano.LpfLiveinterconnect.ReplyInviteLiveInterconnectResp

import tv.athena.live.api.IDataCallback
import tv.athena.live.api.link_mic.ILinkMicApi
import tv.athena.live.base.arch.IComponentApi

class LinkMicApiImpl : ILinkMicApi {
    /**
     * Set only by setComponent; these stay null until then, so early calls are dropped instead of
     * failing.
     */
    private var mLinkMicComponent: LinkMicComponent? = null
    private var mLinkMicViewModel: LinkMicViewModel? = null
    private var mLinkMicView: LinkMicView? = null

    /**
     * Reads the view and view model from the component each time it is called; LinkMicComponent
     * calls it from onAllComponentsReady.
     */
    fun setComponent(component: LinkMicComponent) {
        this.mLinkMicComponent = component
        this.mLinkMicView = component.getView()
        this.mLinkMicViewModel = component.getViewModel()
    }

    override fun getApiKey(): Class<out IComponentApi> {
        return ILinkMicApi::class.java
    }

    override fun getInterConnectUserList(callBack: IDataCallback<GetInterconnectUserListResp>?) {
        mLinkMicViewModel?.getInterConnectUserList(callBack)
    }

    override fun sendInviteReq(
            inviteUid: Long,
            inviteSid: Long,
            position: IntArray,
            businessType: Int,
            replaceUid: Long,
            extend: String?,
            callback: IDataCallback<InviteLiveInterconnectResp>?
    ) {
        // 未指定媒体类型时固定传 3
        mLinkMicViewModel?.sendInviteReq(inviteUid, inviteSid, position, businessType, 3, replaceUid, extend, callback)
    }

    override fun sendInviteReq(
            inviteUid: Long,
            inviteSid: Long,
            position: IntArray,
            businessType: Int,
            mediaType: Int,
            replaceUid: Long,
            extend: String?,
            callback: IDataCallback<InviteLiveInterconnectResp>?
    ) {
        // Forwards every argument unchanged, in the same order the view model takes them.
        mLinkMicViewModel?.sendInviteReq(inviteUid, inviteSid, position, businessType, mediaType, replaceUid, extend, callback)
    }

    override fun sendBatchInviteReq(
            inviteUidArray: LongArray,
            inviteSid: Long,
            startPosition: IntArray,
            extend: String?,
            businessType: Int,
            callBack: IDataCallback<BatchInviteLiveInterconnectResp>?
    ) {
        // Here extend comes before businessType, matching the view model's parameter order.
        mLinkMicViewModel?.sendBatchInviteReq(inviteUidArray, inviteSid, startPosition, extend, businessType, callBack)
    }

    override fun cancelInviteReq(
            inviteUid: Long,
            inviteSid: Long,
            businessType: Int,
            callBack: IDataCallback<LpfLiveinterconnect.InviteLiveInterconnectResp>?
    ) {
        // Forwards to the view model's cancelSendInviteReq; the reply type is the same as for
        // sending an invite.
        mLinkMicViewModel?.cancelSendInviteReq(inviteUid, inviteSid, businessType, callBack)
    }

    override fun acceptInviteLiveInterconnectReq(
            replyInviteUserInfo: LiveInterconnectInfo,
            businessType: Int, position: IntArray,
            extend: String?,
            callBack: IDataCallback<ReplyInviteLiveInterconnectResp>?
    ) {
        // Without a media type, accepting passes 0, unlike sending an invite, which passes 3.
        mLinkMicViewModel?.acceptInviteLiveInterconnectReq(
                replyInviteUserInfo,
                businessType, position, 0, extend, callBack
        )
    }

    override fun acceptInviteLiveInterconnectReq(replyInviteUserInfo: LiveInterconnectInfo, businessType: Int, position: IntArray, mediaType: Int, extend: String?, callBack: IDataCallback<ReplyInviteLiveInterconnectResp>?) {
        mLinkMicViewModel?.acceptInviteLiveInterconnectReq(
                replyInviteUserInfo,
                businessType, position, mediaType, extend, callBack
        )
    }

    override fun refuseInviteLiveInterconnectReq(
            replyInviteUserInfo: LiveInterconnectInfo,
            businessType: Int, position: IntArray,
            isAutoReject: Boolean,
            callBack: IDataCallback<ReplyInviteLiveInterconnectResp>?
    ) {
        // Refusing carries no media type or extend value; isAutoReject is passed through
        // unchanged.
        mLinkMicViewModel?.refuseInviteLiveInterconnectReq(
                replyInviteUserInfo,
                businessType, position, isAutoReject, callBack
        )
    }

    override fun closeLiveInterconnectReq(
            closeUid: Long,
            businessType: Int,
            callback: IDataCallback<CloseLiveInterconnectResp>?
    ) {
        // Passes the callback by name so that the view model's own default fills the omitted
        // extend argument.
        mLinkMicViewModel?.closeLiveInterconnectReq(closeUid, businessType, callBack = callback)
    }

    override fun closeLiveInterconnectReq(
            closeUid: Long,
            businessType: Int, extend: String?,
            callback: IDataCallback<LpfLiveinterconnect.CloseLiveInterconnectResp>?
    ) {
        mLinkMicViewModel?.closeLiveInterconnectReq(closeUid, businessType, extend, callback)
    }

    override fun addLinkMicVideo(
            sid: String,
            remoteUid: String,
            viewContainer: ViewGroup, businessType: Int
    ) {
        // Video calls take sid and uid as Strings, while the request methods use Long ids; the
        // caller must convert them.
        mLinkMicViewModel?.addVideo(sid, remoteUid, viewContainer, businessType)
    }

    override fun switchVideoContainer(
            sid: String,
            remoteUid: String,
            viewContainer: ViewGroup, businessType: Int
    ) {
        // Takes the same arguments as addLinkMicVideo and forwards them to the view model's
        // switchVideoContainer.
        mLinkMicViewModel?.switchVideoContainer(sid, remoteUid, viewContainer, businessType)
    }

    override fun removeVideo(sid: String, remoteUid: String, businessType: Int) {
        // Removal needs no container, only the sid, uid and business type.
        mLinkMicViewModel?.removeVideo(sid, remoteUid, businessType)
    }

    override fun applyConnectReq(
            anchorUid: Long,
            businessType: Int,
            sid: Long,
            callback: IDataCallback<ApplyConnectResp>?
    ) {
        mLinkMicViewModel?.applyConnectReq(anchorUid, businessType, sid, callback)
    }

    override fun cancelApplyConnectReq(
            anchorUid: Long,
            businessType: Int,
            sid: Long,
            callback: IDataCallback<ApplyConnectResp>?
    ) {
        // Uses the same arguments and response type as applyConnectReq.
        mLinkMicViewModel?.cancelApplyConnectReq(anchorUid, businessType, sid, callback)
    }

    override fun getApplyConnectListReq(
            anchorUid: Long,
            businessType: Int,
            sid: Long,
            callBack: IDataCallback<GetApplyConnectListResp>?
    ) {
        mLinkMicViewModel?.getApplyConnectListReq(anchorUid, businessType, sid, callBack)
    }

    override fun observeApplyListUpdateEvent(
            owner: LifecycleOwner,
            observer: Observer<ApplyConnectUpdateUnicast>
    ) {
        // If setComponent has not run yet, the observer is never registered and receives nothing.
        mLinkMicViewModel?.observeApplyListUpdateEvent(owner, observer)
    }

    override fun takeMic(uid: String, isEnable: Boolean, businessType: Int, callBack: IDataCallback<Int>?) {
        // The view model takes mediaType before businessType, so this overload puts 0 in the third
        // position as the media type.
        mLinkMicViewModel?.takeMic(uid, isEnable, 0, businessType, callBack)
    }

    override fun takeMic(uid: String, isEnable: Boolean, businessType: Int, mediaType: Int, callBack: IDataCallback<Int>?) {
        // Arguments are reordered here: mediaType moves ahead of businessType to match the view
        // model's signature.
        mLinkMicViewModel?.takeMic(uid, isEnable, mediaType, businessType, callBack)
    }

    override fun opLivePositionReq(
            opUid: Long,
            opPosition: Int,
            opObject: Int,
            opType: Int,
            callBack: IDataCallback<OpLivePositionResp>?
    ) {
        // The op values are plain Ints passed through unchanged; this layer does not check their
        // range.
        mLinkMicViewModel?.opLivePositionReq(opUid, opPosition, opObject, opType, callBack)
    }

    override fun directLiveInterconnectReq(
            businessType: Int,
            mediaType: Int,
            connectTuple: Array<out ConnectTuple>,
            callBack: IDataCallback<DirectLiveInterconnectResp>?
    ) {
        // arrayOf(*connectTuple) copies the incoming Array<out ConnectTuple> into a new
        // Array<ConnectTuple>, the type the view model takes. The caller's array itself is not
        // handed on.
        mLinkMicViewModel?.directLiveInterconnectReq(businessType, mediaType, arrayOf(*connectTuple), callBack)
    }

    override fun getInviteLiveInterconnectReq(inviterUid: Long, liveBzType: IntArray, callBack: IDataCallback<LpfLiveinterconnect.GetInviteLiveInterconnectResp>?) {
        mLinkMicViewModel?.getInviteLiveInterconnectReq(inviterUid, liveBzType, callBack)
    }

}
