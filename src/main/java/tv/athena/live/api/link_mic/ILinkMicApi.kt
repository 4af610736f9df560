/*
 * Link-mic (live interconnect) operations of a room component: inviting users to connect, one or
 * many at once, and cancelling, accepting or refusing invites. It also closes connections, applies
 * to an anchor and lists applications, takes the mic, operates on positions, connects directly,
 * and places remote videos in views. Requests answer through an IDataCallback typed to the
 * matching LpfLiveinterconnect response. Overloads that add a mediaType parameter differ from
 * their siblings only by that value.
 */
package tv.athena.live.api.link_mic

import tv.athena.live.base.arch.IComponentApi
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

interface ILinkMicApi : IComponentApi {
    /**
     * The current interconnected users come back in one GetInterconnectUserListResp.
     */
    fun getInterConnectUserList(callBack: IDataCallback<GetInterconnectUserListResp>?)

    fun sendInviteReq( inviteUid: Long, inviteSid: Long, position: IntArray, businessType: Int, replaceUid: Long, extend: String?, callback: IDataCallback<InviteLiveInterconnectResp>? )

    fun sendInviteReq( inviteUid: Long, inviteSid: Long, position: IntArray, businessType: Int, mediaType: Int, replaceUid: Long, extend: String?, callback: IDataCallback<InviteLiveInterconnectResp>? )

    /**
     * One request invites every uid in inviteUidArray to inviteSid, and one
     * BatchInviteLiveInterconnectResp answers for the whole batch.
     */
    fun sendBatchInviteReq( inviteUidArray: LongArray, inviteSid: Long, startPosition: IntArray, extend: String?, businessType: Int, callBack: IDataCallback<BatchInviteLiveInterconnectResp>? )

    /**
     * Cancelling answers with the same response type as sending an invite.
     */
    fun cancelInviteReq( inviteUid: Long, inviteSid: Long, businessType: Int, callBack: IDataCallback<LpfLiveinterconnect.InviteLiveInterconnectResp>? )

    /**
     * Accept and refuse both take the LiveInterconnectInfo of the invite being answered and reply
     * with ReplyInviteLiveInterconnectResp.
     */
    fun acceptInviteLiveInterconnectReq( replyInviteUserInfo: LiveInterconnectInfo, businessType: Int, position: IntArray, extend: String?, callBack: IDataCallback<ReplyInviteLiveInterconnectResp>? )

    fun acceptInviteLiveInterconnectReq(replyInviteUserInfo: LiveInterconnectInfo, businessType: Int, position: IntArray, mediaType: Int, extend: String?, callBack: IDataCallback<ReplyInviteLiveInterconnectResp>?)

    fun refuseInviteLiveInterconnectReq( replyInviteUserInfo: LiveInterconnectInfo, businessType: Int, position: IntArray, isAutoReject: Boolean, callBack: IDataCallback<ReplyInviteLiveInterconnectResp>? )

    /**
     * Both overloads take closeUid and businessType; only the second also carries an extend
     * string.
     */
    fun closeLiveInterconnectReq( closeUid: Long, businessType: Int, callback: IDataCallback<CloseLiveInterconnectResp>? )

    fun closeLiveInterconnectReq( closeUid: Long, businessType: Int, extend: String?, callback: IDataCallback<LpfLiveinterconnect.CloseLiveInterconnectResp>? )

    /**
     * The video calls name the room and user as strings, unlike the Long ids of the requests, and
     * each also takes businessType.
     */
    fun addLinkMicVideo( sid: String, remoteUid: String, viewContainer: ViewGroup, businessType: Int )

    fun switchVideoContainer( sid: String, remoteUid: String, viewContainer: ViewGroup, businessType: Int )

    fun removeVideo(sid: String, remoteUid: String, businessType: Int)

    fun applyConnectReq( anchorUid: Long, businessType: Int, sid: Long, callback: IDataCallback<ApplyConnectResp>? )

    fun cancelApplyConnectReq( anchorUid: Long, businessType: Int, sid: Long, callback: IDataCallback<ApplyConnectResp>? )

    fun getApplyConnectListReq( anchorUid: Long, businessType: Int, sid: Long, callBack: IDataCallback<GetApplyConnectListResp>? )

    /**
     * Apply-list changes reach observer as ApplyConnectUpdateUnicast values rather than through a
     * callback, and owner is passed with it.
     */
    fun observeApplyListUpdateEvent( owner: LifecycleOwner, observer: Observer<ApplyConnectUpdateUnicast> )

    /**
     * takeMic names the user by a String uid and reports only an Int through its callback.
     */
    fun takeMic(uid: String, isEnable: Boolean, businessType: Int, callBack: IDataCallback<Int>?)

    fun takeMic(uid: String, isEnable: Boolean, businessType: Int, mediaType: Int, callBack: IDataCallback<Int>?)

    fun opLivePositionReq( opUid: Long, opPosition: Int, opObject: Int, opType: Int, callBack: IDataCallback<OpLivePositionResp>? )

    /**
     * Array<out ConnectTuple> lets Kotlin callers pass an array of any ConnectTuple subtype; Java
     * callers pass a ConnectTuple[].
     */
    fun directLiveInterconnectReq( businessType: Int, mediaType: Int, connectTuple: Array<out ConnectTuple>, callBack: IDataCallback<DirectLiveInterconnectResp>? )

    /**
     * liveBzType is an array, so one request can cover several business types.
     */
    fun getInviteLiveInterconnectReq(inviterUid: Long, liveBzType: IntArray, callBack: IDataCallback<LpfLiveinterconnect.GetInviteLiveInterconnectResp>?)
}
