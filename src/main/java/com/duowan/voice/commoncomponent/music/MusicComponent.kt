package com.duowan.voice.commoncomponent.music

import com.duowan.voice.room.LiveBaseFragment

/**
 * The voice room's KTV song panel (in the room's fl_music slot). The mic-volume sync asks it
 * whether the singer's mic volume was already set here, so that it is not set twice.
 */
class MusicComponent : LiveBaseFragment() {
    private var micVolumeSet = false

    override fun initView() {}

    fun hasSetMicVolume(): Boolean = micVolumeSet
}
