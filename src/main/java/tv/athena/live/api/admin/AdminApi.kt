/*
 * Channel administration for a room component: admin and mute lists, kicking and silencing users,
 * editing or handing over managers, and reading roles. Some calls answer through callbacks; others
 * return a nullable MutableLiveData for the caller to observe.
 */
package tv.athena.live.api.admin

import tv.athena.live.base.arch.IComponentApi
import androidx.lifecycle.MutableLiveData
import com.yy.liveplatform.proto.nano.LpfChannel
import tv.athena.live.api.admin.ChannelManagerResp
import tv.athena.live.api.admin.ChannelRoleResp
import tv.athena.live.api.callback.Callback
import tv.athena.live.api.callback.IKickOutCallback
import tv.athena.live.api.callback.KickOutUserCallback
import tv.athena.live.api.callback.QueryChatDisableUserCallback
import tv.athena.live.model.bean.LiveDataRet

interface AdminApi : IComponentApi {
    fun getAdminList(topSid: Long)

    /**
     * Answers at once as a Boolean, unlike isChatDisableUser, which answers through its callback.
     */
    fun isAdministor(targetUid: Long, topSid: Long): Boolean

    fun isChatDisableUser(targetUid: Long, topSid: Long, callback: QueryChatDisableUserCallback)

    fun getChatDisableUserList(topSid: Long)

    /**
     * The kick-out callback is set here and read back with getUserKickOutCallback; null may be
     * passed.
     */
    fun setUserKickOutCallback(callback: IKickOutCallback?)

    fun blockUserSpeaker(targetUid: Long, op: Boolean, callback: Callback?)

    fun kickOutUser(targetUid: Long, seconds: Int, reason: String, callback: KickOutUserCallback?)

    fun removeUserKickOutCallback()

    fun getUserKickOutCallback(): IKickOutCallback?

    fun editChannelManager(sid: Long, targetUid: Long, op: Boolean, channelRole: Int, callback: Callback?)

    fun getChannelRole(sid: Long, uid: Long): MutableLiveData<ChannelRoleResp>?

    fun transferChannelManager(sid: Long, uid: Long): MutableLiveData<LiveDataRet<ChannelManagerResp>>?

    fun observeChannelManager(): MutableLiveData<List<LpfChannel.ChannelManager>>?

    fun getSelfChannelRole(): MutableLiveData<Int>?
}
