/*
 * Reads and sets the room notice through LiveExitHelper's channel API, using the signed-in uid and
 * this room's id. When no channel API is available, the callback gets onDataNotAvailable with -1
 * instead.
 */
package com.dorvarex.girgir.roomnotice

import androidx.lifecycle.LifecycleOwner
import com.dorvarex.girgir.LiveExitHelper
import com.dorvarex.girgir.components.roomheadercomponent.roomnotice.IRoomNotice
import com.dorvarex.girgir.core.base.BaseComponent
import com.dorvarex.girgir.core.base.BaseViewModel
import com.yy.liveplatform.proto.nano.LpfChannel.GetNoticeResp
import com.yy.liveplatform.proto.nano.LpfChannel.SetNoticeResp
import tv.athena.auth.api.AuthManager
import tv.athena.live.api.IDataCallback

/**
 * The blind-date room's notice: read and set through the room's channel, for the room of the
 * view model that holds this feature.
 */
class RoomNoticeImpl(owner: LifecycleOwner, viewModel: BaseViewModel) : BaseComponent(owner, viewModel), IRoomNotice {

    /**
     * Prefers the view model's id, and falls back to LiveExitHelper's current sid when that id is
     * null or 0.
     */
    private val sid: Long
        get() = viewModel?.id?.takeIf { it != 0L } ?: LiveExitHelper.instance.sid

    override fun setNotice(content: String, callback: IDataCallback<SetNoticeResp>) {
        LiveExitHelper.instance.getChannelApi()?.setRoomNotice(AuthManager.getUid(), sid, content, callback)
            ?: callback.onDataNotAvailable(-1, "not in a room")
    }

    override fun getNotice(callback: IDataCallback<GetNoticeResp>?) {
        // With a null callback and no channel API, nothing is reported.
        LiveExitHelper.instance.getChannelApi()?.getRoomNotice(AuthManager.getUid(), sid, callback)
            ?: callback?.onDataNotAvailable(-1, "not in a room")
    }
}
