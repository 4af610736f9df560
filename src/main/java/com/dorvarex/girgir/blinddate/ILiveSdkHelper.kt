/*
 * Builds a LiveRoomComponentManager from component configs, with sid defaulting to null and mode
 * to NORMAL.
 */
package com.dorvarex.girgir.blinddate

import tv.athena.live.base.LiveRoomBzMode
import tv.athena.live.base.manager.LiveRoomComponentManager

interface ILiveSdkHelper {
    fun initComponent(sid: String? = null, componentConfigs: List<String>, liveRoomBzMode: LiveRoomBzMode = LiveRoomBzMode.NORMAL): LiveRoomComponentManager
}
