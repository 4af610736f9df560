/*
 * Exposes the ChannelApi operations (inviting users, reading and setting the room notice, editing
 * the channel password, joining and leaving a chat room) by passing each call unchanged to the
 * ChannelImpl held by the component's view model. setComponent must run first. Until then the view
 * model reference is null, so every call is silently dropped and its callback is never invoked.
 */
package tv.athena.live.component.business.channel

import com.yy.liveplatform.proto.nano.LpfChannel
import tv.athena.live.api.IDataCallback
import tv.athena.live.api.callback.Callback
import tv.athena.live.api.channel.ChannelApi
import tv.athena.live.api.channel.ChatRoomCallback
import tv.athena.live.base.arch.IComponentApi
import tv.athena.live.component.business.channel.core.ChannelImpl

class ChannelCommonImpl : ChannelApi {

    var TAG = ChannelCommonImpl::class.java.simpleName

    var mChannelViewModel: ChannelViewModel? = null

    /**
     * ChannelComponent calls this from onAllComponentsReady, which is what turns the forwarding
     * methods from no-ops into live calls.
     */
    fun setComponent(chatRoomComponent: ChannelComponent) {
        mChannelViewModel = chatRoomComponent.viewModel
    }


    /**
     * Reports the ChannelApi interface rather than this implementation class as the API key.
     */
    override fun getApiKey(): Class<out IComponentApi> {
        return ChannelApi::class.java
    }

    override fun inviteUserToChannelReq(anchorUid: Long, sid: Long, toUids: LongArray, extend: String, callback: Callback?) {
        mChannelViewModel?.mChannelImpl?.inviteUserToChannelReq(anchorUid, sid, toUids, extend, callback)
    }

    override fun getRoomNotice(uid: Long, sid: Long, callback: IDataCallback<LpfChannel.GetNoticeResp>?) {
        mChannelViewModel?.mChannelImpl?.getRoomNotice(uid, sid, callback)
    }

    override fun setRoomNotice(uid: Long, sid: Long, content: String, callback: IDataCallback<LpfChannel.SetNoticeResp>) {
        mChannelViewModel?.mChannelImpl?.setRoomNotice(uid, sid, content, callback)
    }

    override fun editChannelPassword(topSid: Long, password: String, callback: IDataCallback<LpfChannel.EditChannelPasswordResp>?) {
        mChannelViewModel?.mChannelImpl?.editChannelPassword(topSid, password, callback)
    }

    override fun leaveChatRoom(mUid: Long, topSid: Long, callback: ChatRoomCallback?) {
        mChannelViewModel?.mChannelImpl?.leaveChatRoom(mUid, topSid, callback)
    }

    override fun joinChatRoom(myUid: Long, topSid: Long, callback: ChatRoomCallback?) {
        mChannelViewModel?.mChannelImpl?.joinChatRoom(myUid, topSid, callback)
    }
}
