package com.duowan.voice.videochat.api

import com.yy.lpfm2.clientproto.nano.Lpfm2ClientChannel

/**
 * Room list queries; RoomInfoServiceImpl implements it. A failure reaches the callback as null.
 */
interface IRoomInfoService {
    fun fetchChannelInfoList(
        channelTypes: IntArray,
        roleIds: IntArray,
        callback: (Lpfm2ClientChannel.ChannelInfoListResp?) -> Unit
    )
}
