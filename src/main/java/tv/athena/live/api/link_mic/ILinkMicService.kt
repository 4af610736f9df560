/*
 * Service-level link-mic entry points: adding and removing listeners for the room's interconnect
 * unicasts, and refusing an invite. Unlike the refuse call of ILinkMicApi, this one takes the sid
 * explicitly. LinkMicUnicastListener has one method per unicast kind: an invite, an invite's
 * result, the end of a connection and an apply-list update.
 */
package tv.athena.live.api.link_mic

import com.yy.liveplatform.proto.nano.LpfLiveinterconnect
import com.yy.liveplatform.proto.nano.LpfLiveinterconnect.LiveInterconnectInfo
import com.yy.liveplatform.proto.nano.LpfLiveinterconnect.ReplyInviteLiveInterconnectResp
import tv.athena.live.api.IDataCallback
import tv.athena.live.api.link_mic.ILinkMicService.LinkMicUnicastListener

interface ILinkMicService {
    fun addLinkMicUnicastListener(listener: LinkMicUnicastListener)

    fun removeLinkMicUnicastListener(listener: LinkMicUnicastListener)

    fun refuseInviteLiveInterconnectReq( sid: Long, replyInviteUserInfo: LiveInterconnectInfo, businessType: Int, position: IntArray, isAutoReject: Boolean, callBack: IDataCallback<ReplyInviteLiveInterconnectResp>? )

    /** Told of the interconnect unicasts of the room. */
    interface LinkMicUnicastListener {
        fun onInviteLiveInterconnect(info: LpfLiveinterconnect.InviteLiveInterconnectUnicast)

        fun onInviteLiveInterconnectResult(info: LpfLiveinterconnect.InviteLiveInterconnectResultUnicast)

        fun onLiveInterconnectEnd(info: LpfLiveinterconnect.LiveInterconnectEndUnicast)

        fun onApplyConnectListUpdated(info: LpfLiveinterconnect.ApplyConnectUpdateUnicast)
    }
}
