/*
 * Each public call fills one LpfChannel request and hands it to the private send helper. send
 * wraps the request in a ServiceReq for the lpfChannel server under the given function name. The
 * callback's type parameter fixes the reply type. No state is kept between calls, and no argument
 * is checked before sending.
 */
package tv.athena.live.component.business.channel.repository

import com.google.protobuf.nano.MessageNano
import com.yy.liveplatform.proto.nano.LpfChannel
import tv.athena.live.utils.ServiceUtils
import tv.athena.service.api.IMessageCallback

/**
 * The channel's admin requests (managers, muted users, kicks) and invites, sent to the channel
 * service over the service channel.
 */
object ChannelModel {
    private const val CHANNEL_SERVICE_NAME = "lpfChannel"

    /**
     * T is bound only by the callback, so each caller pairs its request with the matching response
     * type itself.
     */
    private fun <T : MessageNano> send(function: String, param: MessageNano, callback: IMessageCallback<T>) {
        ServiceUtils.send(ServiceUtils.ServiceReq().apply {
            mServerName = CHANNEL_SERVICE_NAME
            mFunctionName = function
            mReqParam = param
        }, callback)
    }

    /**
     * Each public function is an expression body returning send's Unit; a ServiceUtils.CallBack is
     * accepted here because send takes it as an IMessageCallback.
     */
    fun getLiveRoomManagerList(topSid: Long, callback: ServiceUtils.CallBack<LpfChannel.GetChannelManagersResp>) =
        send("getChannelManagers", LpfChannel.GetChannelManagersReq().apply { this.topSid = topSid }, callback)

    fun isChatDisableUser(uid: Long, topSid: Long, callback: ServiceUtils.CallBack<LpfChannel.IsDisableTextUserResp>) =
        send("isDisableTextUser", LpfChannel.IsDisableTextUserReq().apply {
            this.uid = uid
            this.topSid = topSid
        }, callback)

    fun getDisableUsers(topSid: Long, callback: ServiceUtils.CallBack<LpfChannel.GetDisableTextUsersResp>) =
        send("getDisableTextUsers", LpfChannel.GetDisableTextUsersReq().apply { this.topSid = topSid }, callback)

    /**
     * One request covers every uid in the array, with the same disable flag and reason.
     */
    fun blockUser(topSid: Long, uids: LongArray, disable: Boolean, reason: String, callback: ServiceUtils.CallBack<LpfChannel.DisableUserResp>) =
        send("disableUser", LpfChannel.DisableUserReq().apply {
            this.topSid = topSid
            this.uids = uids
            this.disable = disable
            this.reason = reason
        }, callback)

    /**
     * seconds and reason are sent as given and apply to all uids at once.
     */
    fun kickOutUser(topSid: Long, uids: LongArray, seconds: Int, reason: String, callback: ServiceUtils.CallBack<LpfChannel.KickUserResp>) =
        send("kickUser", LpfChannel.KickUserReq().apply {
            this.topSid = topSid
            this.uids = uids
            this.seconds = seconds
            this.reason = reason
        }, callback)

    /**
     * Unlike the other admin calls, this one names the room by sid rather than topSid and changes
     * a single uid.
     */
    fun editChannelManager(sid: Long, uid: Long, add: Boolean, channelRole: Int, callback: ServiceUtils.CallBack<LpfChannel.EditChannelManagerResp>) =
        send("editChannelManager", LpfChannel.EditChannelManagerReq().apply {
            this.sid = sid
            this.uid = uid
            this.add = add
            this.channelRole = channelRole
        }, callback)

    fun inviteUserToChannelReq(anchorUid: Long, sid: Long, toUids: LongArray, extend: String, callback: ServiceUtils.CallBack<LpfChannel.InviteUserToChannelResp>) =
        send("inviteUserToChannel", LpfChannel.InviteUserToChannelReq().apply {
            this.anchorUid = anchorUid
            this.sid = sid
            this.toUids = toUids
            this.extend = extend
        }, callback)
}
