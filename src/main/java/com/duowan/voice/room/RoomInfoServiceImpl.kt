/*
 * Exposes a channel-list lookup as the registered IRoomInfoService. It forwards the requested
 * channel types and role ids to ZeusAllRepository and folds that call's two-callback result into
 * one nullable callback.
 */
package com.duowan.voice.room

import com.duowan.voice.videochat.api.IRoomInfoService
import com.duowan.voice.zeus.repo.ZeusAllRepository
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientChannel
import tv.athena.annotation.ServiceRegister
import tv.athena.live.ILiveCallback

@ServiceRegister(serviceInterface = IRoomInfoService::class)
internal class RoomInfoServiceImpl : IRoomInfoService {
    override fun fetchChannelInfoList(
        channelTypes: IntArray,
        roleIds: IntArray,
        callback: (Lpfm2ClientChannel.ChannelInfoListResp?) -> Unit
    ) {
        ZeusAllRepository.run {
            queryChannelInfoList(channelTypes, roleIds, sid, object : ILiveCallback<Lpfm2ClientChannel.ChannelInfoListResp> {
                // The error code and description are dropped, so the caller only sees null and
                // cannot tell one failure from another.
                override fun onDataNotAvailable(code: Int, desc: String) {
                    callback(null)
                }

                override fun onDataLoaded(result: Lpfm2ClientChannel.ChannelInfoListResp) {
                    callback(result)
                }
            })
        }
    }
}
