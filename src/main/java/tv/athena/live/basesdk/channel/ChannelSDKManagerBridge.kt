/*
 * Registered as the IChannelSDKManagerBridge service, it passes channel SDK setup to the
 * ChannelSDKManager singleton, handing every init argument through unchanged.
 */
package tv.athena.live.basesdk.channel

import android.content.Context
import tv.athena.annotation.ServiceRegister
import tv.athena.live.api.IChannelSDKManagerBridge
import tv.athena.live.api.UdbTokenProvider

@ServiceRegister(serviceInterface = IChannelSDKManagerBridge::class)
class ChannelSDKManagerBridge : IChannelSDKManagerBridge {

    override fun init(
        appContext: Context,
        appId: Long,
        udbTokenProvider: UdbTokenProvider,
        region: String,
        need: Boolean,
        chatRoomRegion: String
    ) {
        ChannelSDKManager.init(appContext, appId, udbTokenProvider, region, need, chatRoomRegion)
    }

    override fun setChatRoomRegion(region: String) {
        // Writes the field directly without calling init again, so only the chat room region
        // changes.
        ChannelSDKManager.mChatRoomRegion = region
    }
}
