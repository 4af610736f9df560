package com.dorvarex.girgir.ktv.base

/** The module-wide settings taken from the room's global config; [clear] drops them, so the next room fetches them again. */
object GlobalConfig {
    fun clear() {
        RequestManager.release()
        MediaPlayerManager.release()
    }
}
