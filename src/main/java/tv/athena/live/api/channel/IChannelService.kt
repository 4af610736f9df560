package tv.athena.live.api.channel

import com.yy.liveplatform.proto.nano.LpfChannel
import tv.athena.live.api.IDataCallback
import tv.athena.live.api.channel.IChannelService

interface IChannelService {
    fun entranceChannel( uid: Long, userName: String?, sid: Long, password: String?, token: String?, positionToken: String?, extend: String?, callBack: IDataCallback<IChannelService.EnterChannelResult>? )

    fun entranceChannel( uid: Long, userName: String?, sid: String, password: String?, token: String?, positionToken: String?, extend: String?, callback: IDataCallback<IChannelService.EnterChannelResult>? )

    /** Enters with the channel's enter key (the free chat room's form): the key goes as the entry's extend. */
    fun entranceChannel(uid: Long, sid: Long, enterKey: String?, nickName: String?, callback: IDataCallback<IChannelService.EnterChannelResult>?) =
        entranceChannel(uid, nickName, sid, null, null, null, enterKey, callback)

    fun leaveChannel(uid: Long, sid: Long)

    fun leaveChannel(uid: Long, sid: Long, extend: String?)

    fun leaveChannel(uid: Long, sid: String)

    fun addEnterChannelListener(listener: IChannelService.EnterChannelListener)

    fun removeEnterChannelListener(listener: IChannelService.EnterChannelListener)

    fun hasJoinAthRoom(): Boolean

    fun inviteUserToChannelReq(anchorUid: Long, sid: Long, toUids: LongArray, extend: String, callback: IDataCallback<Int>?)

    /** The result of entering a channel: the server's code and its answer. */
    class EnterChannelResult(val code: Int, val resp: LpfChannel.EntranceChannelResp?)

    /** Told when the user is invited into a channel. */
    interface EnterChannelListener {
        fun onEnterChannel(notice: LpfChannel.InviteUserToChannelNotice)
    }
}
