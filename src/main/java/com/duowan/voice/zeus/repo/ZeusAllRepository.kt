package com.duowan.voice.zeus.repo

import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.duowan.voice.zeus.ZeusRoom
import com.duowan.voice.zeus.manager.LiveSdkService
import com.yy.liveplatform.proto.nano.LpfExtbzPayphoneOperation
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientChannel
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientLivepublish
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientLiveroom
import kotlinx.coroutines.launch
import log.LogUtil
import tv.athena.live.ILiveCallback
import tv.athena.livesdk.LiveSdk
import tv.athena.livesdk.repo.LiveSdkRepo

/**
 * The room's data as the platform holds it: the room entered (its sid and live id), its info,
 * managers and channel list, loaded into ZeusRoom.
 */
object ZeusAllRepository {
    private const val TAG = "ZeusAllRepository"

    /** The sid of the room last entered (0 before any). */
    var sid: Long = 0L
        private set
    var roomId: String = ""
        private set
    var liveId: String = ""
        private set

    /** The room joined: its sid is kept and its data loaded. */
    fun saveRoomId(roomId: String) = loadAll(roomId)

    fun setLiveId(liveId: String) {
        this.liveId = liveId
    }

    /** The room is entered (or shown again from its float): its data is loaded afresh. */
    fun onEnterRoom(sid: String) {
        loadAll(sid)
    }

    /** Loads the room's info into ZeusRoom, then its managers. */
    fun loadAll(sid: String) {
        roomId = sid
        this.sid = sid.toLongOrNull() ?: 0L
        val id = this.sid
        if (id == 0L) return
        LiveSdkRepo.getLiveRoomInfo(id, object : ILiveCallback<Lpfm2ClientLiveroom.GetLiveRoomInfoResp> {
            override fun onDataLoaded(result: Lpfm2ClientLiveroom.GetLiveRoomInfoResp) {
                if (result.liveRoomInfo != null) ZeusRoom.updateRoomInfo(result.liveRoomInfo)
            }

            override fun onDataNotAvailable(errorCode: Int, desc: String) {
                LogUtil.i(TAG, "getLiveRoomInfo fail $errorCode $desc")
            }
        })
        LiveSdkRepo.getChannelUserByRole(id, object : ILiveCallback<Lpfm2ClientChannel.GetChannelUserByRoleResp> {
            override fun onDataLoaded(result: Lpfm2ClientChannel.GetChannelUserByRoleResp) {
                ZeusRoom.updateManagers(result.roleInfos.toList())
            }

            override fun onDataNotAvailable(errorCode: Int, desc: String) {
                LogUtil.i(TAG, "getChannelUserByRole fail $errorCode $desc")
            }
        })
    }

    /** The channel info (live type) of the room entered; null when the request failed. */
    suspend fun fetchChannelInfo(): Lpfm2ClientLivepublish.GetChannelInfoResp? {
        val req = Lpfm2ClientLivepublish.GetChannelInfoReq().apply { sid = this@ZeusAllRepository.sid }
        return LiveSdkService.request<Lpfm2ClientLivepublish.GetChannelInfoResp>("lpfm2LivePublish", "getChannelInfo", sid, req).first
    }

    fun queryChannelInfoList(
        channelTypes: IntArray,
        roleIds: IntArray,
        sid: Long,
        callback: ILiveCallback<Lpfm2ClientChannel.ChannelInfoListResp>
    ) {
        val req = Lpfm2ClientChannel.ChannelInfoListReq().apply {
            this.channelTypes = channelTypes
            this.roleIds = roleIds
            this.sid = sid
        }
        LiveSdk.coroutineScope().launch {
            val (rsp, code) = LiveSdkService.request<Lpfm2ClientChannel.ChannelInfoListResp>("lpfm2Channel", "getChannelInfoList", sid, req)
            if (rsp != null) callback.onDataLoaded(rsp) else callback.onDataNotAvailable(code?.value ?: -9999, code?.desc ?: "")
        }
    }

    /** Reports a paid call (connectId) for the reason option. */
    fun reportPayphone(
        connectId: Long,
        option: String,
        callback: IDataCallback<LpfExtbzPayphoneOperation.ReportPayphoneResp>
    ) {
        val req = LpfExtbzPayphoneOperation.ReportPayphoneReq().apply {
            this.connectId = connectId
            this.option = option
        }
        LiveSdk.coroutineScope().launch {
            val (rsp, code) = LiveSdkService.request<LpfExtbzPayphoneOperation.ReportPayphoneResp>("lpfExtbzPayphoneOperation", "reportPayphone", sid, req)
            if (rsp != null) callback.onDataLoaded(rsp) else callback.onDataNotAvailable(code?.value ?: -9999, code?.desc ?: "")
        }
    }
}
