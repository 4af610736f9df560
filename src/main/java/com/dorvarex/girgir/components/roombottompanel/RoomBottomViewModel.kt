package com.dorvarex.girgir.components.roombottompanel

import androidx.lifecycle.ViewModel
import com.dorvarex.girgir.LiveExitHelper
import com.yy.liveplatform.proto.nano.LpfChannel
import tv.athena.live.api.IDataCallback

/** The bottom bar's requests: taking the room's PIN off. */
class RoomBottomViewModel : ViewModel() {

    /** Sets an empty PIN on room [sid]; [callback] is told whether the channel took it. */
    fun unlockRoom(sid: Long, callback: (Boolean) -> Unit) {
        val channelApi = LiveExitHelper.liveInfo.channelApi ?: return callback(false)
        channelApi.editChannelPassword(sid, "", object : IDataCallback<LpfChannel.EditChannelPasswordResp> {
            override fun onDataLoaded(result: LpfChannel.EditChannelPasswordResp) {
                callback(result.code == 0)
            }

            override fun onDataNotAvailable(errorCode: Int, errorDesc: String) {
                callback(false)
            }
        })
    }
}
