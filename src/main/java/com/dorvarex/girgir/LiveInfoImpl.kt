package com.dorvarex.girgir

import androidx.lifecycle.LifecycleOwner
import com.dorvarex.girgir.blinddate.IBlinddate
import com.dorvarex.girgir.blinddate.ILiveSdkHelper
import com.dorvarex.girgir.core.base.BaseComponent
import com.dorvarex.girgir.core.base.BaseViewModel
import tv.athena.core.axis.Axis
import tv.athena.klog.api.Logger
import tv.athena.live.api.admin.AdminApi
import tv.athena.live.api.audience.AudienceApi
import tv.athena.live.api.broadcast.IBroadcastComponentApi
import tv.athena.live.api.channel.ChannelApi
import tv.athena.live.api.chatroom.ChatRoomApi
import tv.athena.live.api.videoarea.VideoAreaComponentApi
import tv.athena.live.api.wath.WatchComponentApi
import tv.athena.live.base.arch.IComponentApi
import tv.athena.live.base.manager.ComponentConfig
import tv.athena.live.base.manager.ComponentContext
import tv.athena.live.base.manager.LiveRoomComponentManager

/**
 * The room's live platform: on create it builds the room's live components (all of them, through
 * ILiveSdkHelper, for the view model's sid) and hands out their APIs; the room they serve can
 * change its sid afterwards.
 */
class LiveInfoImpl(
    owner: LifecycleOwner,
    viewModel: BaseViewModel,
    private val liveSourceType: LiveSourceType
) : BaseComponent(owner, viewModel), ILiveMidPlatform {

    private var manager: LiveRoomComponentManager? = null
    private var inited = false

    override fun onCreate() {
        val sid = viewModel?.id ?: 0L
        Logger.i(TAG, "build the live components of $liveSourceType, sid $sid")
        val room = LiveExitHelper.instance
        // A minimized room coming back to its page: its components, still in the room, serve the page again.
        manager = room.liveRoomComponentManager?.takeIf { room.isResumeFromMini() && sid != 0L && sid == room.sid }
        if (manager == null && room.isResumeFromMini()) Axis.getService(IBlinddate::class.java)?.leaveCurrentRoom()
        manager = manager ?: Axis.getService(ILiveSdkHelper::class.java)
            ?.initComponent(sid.toString(), ComponentConfig.Builder().allComponent().build().components)
        inited = manager != null
    }

    override fun onDestroy() {
        if (LiveExitHelper.instance.liveRoomComponentManager === manager) {
            // A room minimized to its float stays entered.
            if ((viewModel as? BlinddateViewModel)?.isMinimized() != true) LiveExitHelper.instance.leaveRoom()
        } else {
            manager?.onDestroy()
        }
        manager = null
        inited = false
    }

    private fun <T : IComponentApi> api(cls: Class<T>): T? = manager?.getOtherComponentApi(cls)

    override fun getComponentManager(): LiveRoomComponentManager? = manager

    override fun getComponentContext(): ComponentContext? = manager?.componentContext

    override fun getWatchApi(): WatchComponentApi? = api(WatchComponentApi::class.java)

    override fun getBroadcastApi(): IBroadcastComponentApi? = api(IBroadcastComponentApi::class.java)

    override fun getAdminApi(): AdminApi? = api(AdminApi::class.java)

    override fun getVideoAreaComponentApi(): VideoAreaComponentApi? = api(VideoAreaComponentApi::class.java)

    override fun getChannelApi(): ChannelApi? = api(ChannelApi::class.java)

    override fun getChatRoomApi(): ChatRoomApi? = api(ChatRoomApi::class.java)

    override fun getAudienceApi(): AudienceApi? = api(AudienceApi::class.java)

    override fun setLivePlatformInited(inited: Boolean) {
        this.inited = inited
    }

    override fun changeMidPlatformSid(sid: Long) {
        Logger.i(TAG, "changeMidPlatformSid $sid")
        manager?.commonViewModel?.setSid(sid)
    }

    /** A minimized room (live status 1) comes back to the screen. */
    override fun attemptRecoverFromMinimizeRoom() {
        if (LiveExitHelper.instance.isResumeFromMini()) {
            LiveExitHelper.instance.setLiveStatus(0)
        }
    }

    companion object {
        private const val TAG = "LiveInfoImpl"
    }
}
