/*
 * Starts the channel SDK with an app id, a token source and regions; setChatRoomRegion changes the
 * chat room region separately.
 */
package tv.athena.live.api

import android.content.Context
import tv.athena.live.api.UdbTokenProvider

interface IChannelSDKManagerBridge {
    fun init( appContext: Context, appId: Long, udbTokenProvider: UdbTokenProvider, region: String, need: Boolean, chatRoomRegion: String )

    fun setChatRoomRegion(region: String)
}
