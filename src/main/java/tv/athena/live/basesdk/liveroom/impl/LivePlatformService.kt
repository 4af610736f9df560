/*
 * Registered as the ILivePlatformService implementation, it holds no state of its own.
 * Initialization and config lookup go to the LivePlatformSdk singleton, and building component
 * managers goes to ComponentManagerUtil. getLivePlatformConfig just returns that singleton's
 * current livePlatformConfig, so it reflects the instance's state at the moment of the call.
 */
package tv.athena.live.basesdk.liveroom.impl

import android.app.Application
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import tv.athena.annotation.ServiceRegister
import tv.athena.live.api.ChannelSDKConfig
import tv.athena.live.api.ILivePlatformService
import tv.athena.live.api.ISimpleLogDelegate
import tv.athena.live.api.LivePlatformConfig
import tv.athena.live.base.LiveRoomBzMode
import tv.athena.live.base.manager.ComponentConfig
import tv.athena.live.base.manager.ComponentManager
import tv.athena.live.base.manager.ComponentManagerUtil
import tv.athena.live.basesdk.liveroom.LivePlatformSdk

@ServiceRegister(serviceInterface = ILivePlatformService::class)
class LivePlatformService : ILivePlatformService {
    override fun createActivityManager(
        activity: FragmentActivity,
        savedInstanceState: Bundle,
        sid: Long?,
        myUid: Long?,
        componentConfigs: MutableList<String>
    ): ComponentManager? {
        // Hands the activity, saved state and nullable ids to ComponentManagerUtil unchanged, and
        // returns whatever ComponentManager it gives back, null included.
        return ComponentManagerUtil.createActivityComponentManager(
            activity,
            savedInstanceState,
            sid,
            myUid,
            componentConfigs
        )
    }

    override fun init(
        context: Application,
        appid: String,
        channelBroadcastGroupType: String,
        channelSDKConfig: ChannelSDKConfig,
        delegate: ISimpleLogDelegate
    ) {
        LivePlatformSdk.getInstance().init(context, appid, channelBroadcastGroupType, channelSDKConfig, delegate)
    }

    override fun init(config: LivePlatformConfig) {
        LivePlatformSdk.getInstance().init(config)
    }

    override fun getLivePlatformConfig(): LivePlatformConfig? {
        return LivePlatformSdk.getInstance().livePlatformConfig
    }

    override fun createLiveRoomComponentManager(
        myUid: Long?,
        config: ComponentConfig,
        liveRoomBzMode: LiveRoomBzMode
    ): ComponentManager? {
        return ComponentManagerUtil.createLiveRoomComponentManager(
            myUid,
            config,
            liveRoomBzMode
        )
    }

    override fun createLiveRoomComponentManager(
        sid: Long?,
        myUid: Long?,
        componentConfig: MutableList<String>,
        liveRoomBzMode: LiveRoomBzMode
    ): ComponentManager? {
        // Unlike the activity path, the sid is turned into a String here. A null sid becomes the
        // text "null", because Kotlin's toString on a nullable Long yields that.
        return ComponentManagerUtil.createLiveRoomComponentManager(
            sid.toString(),
            myUid,
            componentConfig,
            liveRoomBzMode
        )
    }
}
