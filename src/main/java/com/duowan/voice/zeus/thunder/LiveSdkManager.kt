package com.duowan.voice.zeus.thunder

import com.duowan.voice.zeus.LiveSdkInit
import com.duowan.voice.zeus.ThunderManager
import com.duowan.voice.zeus.manager.ZeusSdkInitializer
import com.thunder.livesdk.ThunderEngine
import log.LogUtil

/**
 * The room's media SDK: set up once (live platform client, channel SDK, media engine) before a
 * room is entered, and left with the room.
 */
class LiveSdkManager private constructor() {
    private var initialized = false

    companion object {
        private const val TAG = "LiveSdkManager"

        /** The app's id with the media platform; the tree names none, so the engine gets 0. */
        private const val APP_ID = 0L

        val instance: LiveSdkManager by lazy { LiveSdkManager() }

        fun getAppId(): Long = APP_ID

        /** Leaves the media room roomId. */
        fun leaveRoom(roomId: Long) {
            LogUtil.info(TAG, "leaveRoom $roomId")
            ThunderManager.engine?.leaveRoom()
        }
    }

    /** Sets the SDKs up on the first call; later calls do nothing. */
    @Synchronized
    fun initialize() {
        if (initialized) return
        initialized = true
        LiveSdkInit.init()
        ZeusSdkInitializer.initSdk()
        ThunderManager.ensureEngine()
    }

    /** The media engine in use (null before initialize). */
    fun currentSdk(): ThunderEngine? = ThunderManager.engine
}
