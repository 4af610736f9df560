package com.duowan.voice.room.roomlink

import androidx.lifecycle.ViewModel
import com.duowan.voice.videochat.api.BusinessType
import com.duowan.voice.zeus.ZeusRoom
import com.duowan.voice.zeus.manager.ZeusMicManager
import log.LogUtil

/** The seats' reaction to the room's mode and type changes pushed with the room's info. */
class RoomLinkViewModel : ViewModel() {
    /** The room's live mode changed: the user's own stream follows it (mode 1 is voice only). */
    fun switchLiveMode(liveMode: Int?) {
        liveMode ?: return
        ZeusMicManager.handleLiveModeChange(liveMode)
    }

    /** The room's live business type changed: the room's business type (and so its seat layout) follows it. */
    fun onLiveBzTypeChange(liveBzType: Int?) {
        val type = BusinessType.values().firstOrNull { it.value == liveBzType } ?: return
        LogUtil.info("RoomLinkViewModel", "onLiveBzTypeChange $type")
        if (type != ZeusRoom.businessType) {
            ZeusRoom.updateBusinessType(type)
        }
    }
}
