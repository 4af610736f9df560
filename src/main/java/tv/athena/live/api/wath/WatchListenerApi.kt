package tv.athena.live.api.wath

import com.yy.liveplatform.proto.nano.LpfLiveinfo
import com.yy.liveplatform.proto.nano.LpfLiveroomtemplateV2
import com.yy.liveplatform.proto.nano.LpfUser
import tv.athena.live.base.arch.IComponentApi

/** The listeners of the watch component: set as a block that names the changes it handles. */
interface WatchListenerApi : IComponentApi {
    /** Replaces the room-info listener with the handlers the block sets. */
    fun setRoomInfoListener(block: RoomInfoListener.() -> Unit)

    /** Replaces the mic listener with the handlers the block sets. */
    fun setMicInfoListener(block: MicInfoListener.() -> Unit)

    /** Handlers of the room's info changes; any left unset are not told. */
    class RoomInfoListener {
        var channelInfoChange: ((LpfLiveinfo.ChannelLiveInfo) -> Unit)? = null
            private set
        var owUserInfoChange: ((LpfUser.UserInfo) -> Unit)? = null
            private set
        var channelCloseChange: ((Boolean) -> Unit)? = null
            private set

        fun onChannelInfoChange(handler: (LpfLiveinfo.ChannelLiveInfo) -> Unit) {
            channelInfoChange = handler
        }

        fun onOwUserInfoChange(handler: (LpfUser.UserInfo) -> Unit) {
            owUserInfoChange = handler
        }

        fun onChannelCloseChange(handler: (Boolean) -> Unit) {
            channelCloseChange = handler
        }
    }

    /** Handlers of the mics' changes; any left unset are not told. */
    class MicInfoListener {
        var micInfosChange: ((Map<Int, LpfLiveroomtemplateV2.LiveInterconnectStreamInfo>) -> Unit)? = null
            private set

        fun onMicInfosChange(handler: (Map<Int, LpfLiveroomtemplateV2.LiveInterconnectStreamInfo>) -> Unit) {
            micInfosChange = handler
        }
    }
}
