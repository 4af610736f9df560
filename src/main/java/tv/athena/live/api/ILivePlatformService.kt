/*
 * Starts the live platform, either from separate values or from one LivePlatformConfig, and builds
 * a room's ComponentManager from an activity, a ComponentConfig or a list of names.
 */
package tv.athena.live.api

import android.app.Application
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import tv.athena.live.api.ChannelSDKConfig
import tv.athena.live.api.ISimpleLogDelegate
import tv.athena.live.api.LivePlatformConfig
import tv.athena.live.base.LiveRoomBzMode
import tv.athena.live.base.manager.ComponentConfig
import tv.athena.live.base.manager.ComponentManager

interface ILivePlatformService {
    /**
     * The result is nullable, so callers must handle getting no manager; sid and myUid may also be
     * null.
     */
    fun createActivityManager( activity: FragmentActivity, savedInstanceState: Bundle, sid: Long?, myUid: Long?, componentConfigs: MutableList<String> ): ComponentManager?

    fun init( context: Application, appid: String, channelBroadcastGroupType: String, channelSDKConfig: ChannelSDKConfig, delegate: ISimpleLogDelegate )

    fun init(config: LivePlatformConfig)

    /**
     * Nullable, so callers check for a config before using it.
     */
    fun getLivePlatformConfig(): LivePlatformConfig?

    fun createLiveRoomComponentManager( myUid: Long?, config: ComponentConfig, liveRoomBzMode: LiveRoomBzMode ): ComponentManager?

    fun createLiveRoomComponentManager( sid: Long?, myUid: Long?, componentConfig: MutableList<String>, liveRoomBzMode: LiveRoomBzMode ): ComponentManager?
}
