package com.dorvarex.girgir

import auth.UserSession
import com.duowan.voice.zeus.thunder.LiveSdkManager
import com.dorvarex.girgir.blinddate.ILiveSdkHelper
import com.dorvarex.girgir.framework.util.AppManager
import tv.athena.live.base.LiveRoomBzMode
import tv.athena.live.base.manager.ComponentManagerUtil
import tv.athena.live.base.manager.LiveRoomComponentManager
import tv.athena.live.basesdk.thunderblotwrapper.ThunderHandleManager

/**
 * Builds a live room's components for the signed-in user and hands them the media engine (started with the first
 * room; the tree names no app id with the media platform, so it gets 0, as the voice room's engine does); the room
 * built is the one LiveExitHelper reaches.
 */
class LiveSdkHelperImpl : ILiveSdkHelper {
    override fun initComponent(
        sid: String?,
        componentConfigs: List<String>,
        liveRoomBzMode: LiveRoomBzMode
    ): LiveRoomComponentManager {
        // The channel SDK (the room's chat room) is set up before the components that join it.
        LiveSdkManager.instance.initialize()
        return ComponentManagerUtil.createLiveRoomComponentManager(sid, UserSession.getUid(), componentConfigs, liveRoomBzMode)!!
            .also {
                ThunderHandleManager.initialize(AppManager.getAppContext(), "0", 0)
                ThunderHandleManager.activatingThunderHandle(it)
                LiveExitHelper.instance.liveRoomComponentManager = it
            }
    }
}
