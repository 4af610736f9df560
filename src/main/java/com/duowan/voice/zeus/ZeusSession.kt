package com.duowan.voice.zeus

import log.LogUtil

/**
 * Holds the current channel sid and mirrors every update to [ZeusRoom].
 */
object ZeusSession {
    /**
     * Volatile so a read on any thread sees the latest sid.
     */
    @Volatile
    var sid: Long = 0L
        set(value) {
            LogUtil.i("ZeusModule", "updateSid $value")
            field = value
            // LiveData.setValue requires the main thread, so assign sid only there.
            ZeusRoom.UidLiveData.value = value
        }
}
