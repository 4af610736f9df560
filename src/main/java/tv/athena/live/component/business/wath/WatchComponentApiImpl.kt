package tv.athena.live.component.business.wath

import com.yy.liveplatform.proto.nano.LpfLiveroomtemplateV2
import tv.athena.live.api.wath.WatchComponentApi
import tv.athena.live.api.wath.WatchListenerApi
import tv.athena.live.base.arch.IComponentApi

/** The watch component's API: reads what its view model holds; a listener set replaces the one before and hears the room's info as it stands. */
class WatchComponentApiImpl(private val component: WatchComponent) : WatchComponentApi {

    override fun getApiKey(): Class<out IComponentApi> = WatchComponentApi::class.java

    override fun getLiveRoomInfo(): LpfLiveroomtemplateV2.LiveRoomInfoV2? = component.viewModel.liveRoomInfo

    override fun getMicInfo(pos: Int): LpfLiveroomtemplateV2.LiveInterconnectStreamInfo? = component.viewModel.micInfos[pos]

    override fun getMicInfos(): Map<Int, LpfLiveroomtemplateV2.LiveInterconnectStreamInfo> = component.viewModel.micInfos

    /** A mic's live status is its liveStatus other than 0. */
    override fun getLiveStatusByUid(uid: Long): Boolean? =
        component.viewModel.micInfos.values.firstOrNull { it.user?.uid == uid }?.let { it.liveStatus != 0 }

    override fun setRoomInfoListener(block: WatchListenerApi.RoomInfoListener.() -> Unit) {
        component.viewModel.roomInfoListener = WatchListenerApi.RoomInfoListener().apply(block).also { listener ->
            // A listener set after the room's info came (the free chat room once entered) hears it as it stands.
            component.viewModel.liveRoomInfo?.let { info ->
                info.channelInfo?.let { listener.channelInfoChange?.invoke(it) }
                info.owUser?.let { listener.owUserInfoChange?.invoke(it) }
            }
        }
    }

    override fun setMicInfoListener(block: WatchListenerApi.MicInfoListener.() -> Unit) {
        component.viewModel.micInfoListener = WatchListenerApi.MicInfoListener().apply(block)
    }
}
