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
    @get:JvmName("sidValue") @set:JvmName("sidValue")
    var sid: Long = 0L
        set(value) {
            LogUtil.i("ZeusModule", "updateSid $value")
            field = value
            // LiveData.setValue requires the main thread, so assign sid only there.
            ZeusRoom.UidLiveData.value = value
        }

    fun getSid(): Long = sid

    fun setSid(sid: Long) {
        this.sid = sid
    }

    fun currentSid(): Long = sid

    /** The room's id as the revenue calls name it: the sid. */
    val userId: Long
        get() = sid
}
