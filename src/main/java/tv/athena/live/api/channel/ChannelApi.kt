/*
 * Channel operations a live room component offers to the others: inviting users into a channel,
 * reading and setting the room notice, changing a channel's password, and joining or leaving the
 * chat room. Each result comes back through the callback passed with the call, typed to the
 * matching LpfChannel response where the server answers with data.
 */
package tv.athena.live.api.channel

import tv.athena.live.base.arch.IComponentApi
import com.yy.liveplatform.proto.nano.LpfChannel
import tv.athena.live.api.IDataCallback
import tv.athena.live.api.callback.Callback
import tv.athena.live.api.channel.ChatRoomCallback

interface ChannelApi : IComponentApi {
    fun inviteUserToChannelReq(anchorUid: Long, sid: Long, toUids: LongArray, extend: String, callback: Callback?)

    fun getRoomNotice(uid: Long, sid: Long, callback: IDataCallback<LpfChannel.GetNoticeResp>?)

    fun setRoomNotice(uid: Long, sid: Long, content: String, callback: IDataCallback<LpfChannel.SetNoticeResp>)

    fun editChannelPassword(topSid: Long, password: String, callback: IDataCallback<LpfChannel.EditChannelPasswordResp>?)

    fun leaveChatRoom(mUid: Long, topSid: Long, callback: ChatRoomCallback?)

    fun joinChatRoom(myUid: Long, topSid: Long, callback: ChatRoomCallback?)
}
