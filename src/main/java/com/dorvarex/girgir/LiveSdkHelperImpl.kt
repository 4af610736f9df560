package com.dorvarex.girgir

import auth.UserSession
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
    ): LiveRoomComponentManager =
        ComponentManagerUtil.createLiveRoomComponentManager(sid, UserSession.getUid(), componentConfigs, liveRoomBzMode)!!
            .also { LiveExitHelper.instance.liveRoomComponentManager = it }
}
