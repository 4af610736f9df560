package com.dorvarex.girgir

import auth.UserSession
import com.duowan.voice.zeus.thunder.LiveSdkManager
import com.dorvarex.girgir.blinddate.ILiveSdkHelper
import tv.athena.live.base.LiveRoomBzMode
import tv.athena.live.base.manager.ComponentManagerUtil
import tv.athena.live.base.manager.LiveRoomComponentManager

/** Builds a live room's components for the signed-in user; the room built is the one LiveExitHelper reaches. */
class LiveSdkHelperImpl : ILiveSdkHelper {
    override fun initComponent(
        sid: String?,
        componentConfigs: List<String>,
        liveRoomBzMode: LiveRoomBzMode
    ): LiveRoomComponentManager {
        // The channel SDK (the room's chat room) is set up before the components that join it.
        LiveSdkManager.instance.initialize()
        return ComponentManagerUtil.createLiveRoomComponentManager(sid, UserSession.getUid(), componentConfigs, liveRoomBzMode)!!
            .also { LiveExitHelper.instance.liveRoomComponentManager = it }
    }
}
