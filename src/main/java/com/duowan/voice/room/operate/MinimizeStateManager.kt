/*
 * Saves the current user's seat media type before minimizing and restores it afterwards. A single
 * shared pair of room sid and media type holds the saved state. Pair(0L, 3) is the reset value,
 * and a saved type of 3 is never restored. Saving also switches the live media type according to
 * whether the user is seated with audio or video.
 */
package com.duowan.voice.room.operate

import log.LogUtil
import auth.UserSession
import com.duowan.voice.zeus.ZeusHelper
import com.duowan.voice.zeus.ZeusRoom
import com.duowan.voice.zeus.ZeusSession
import com.duowan.voice.zeus.manager.ZeusMicManager
import com.dorvarex.girgir.framework.util.isTrue

/**
 * 最小化状态管理 — 保存/恢复最小化前的 mic 状态
 */
object MinimizeStateManager {

    /**
     * first holds the room sid and second holds the media type.
     */
    var savedMinimizeState: Pair<Long, Int> = Pair(0L, 3)

    /** 从最小化恢复 mic 状态 */
    fun restoreFromMinimize() {
        // Restore happens only in the same room; for example, a saved (123, 1) with a current sid
        // of 123 calls changeLiveMediaType(1) and then resets the pair, while a different sid
        // leaves it untouched.
        if (savedMinimizeState.first == ZeusSession.getSid() &&
            savedMinimizeState.second != 3
        ) {
            ZeusMicManager.changeLiveMediaType(savedMinimizeState.second)
            LogUtil.i("Zeus", "restoreFromMinimize mediaType:${savedMinimizeState.second}")
            savedMinimizeState = Pair(0L, 3)
        }
    }

    /** 最小化前保存 mic 状态 */
    fun saveMinimizedState() {
        // Exceptions from the lookup are swallowed. When the user has no mic stream, the earlier
        // saved pair stays as it was.
        runCatching {
            val uid = UserSession.getUid()
            val microInfo =
                ZeusRoom.micStreamInfos.firstOrNull { it.user?.uid == uid }
            if (microInfo != null) {
                savedMinimizeState = Pair(microInfo.sid, microInfo.mediaType)
                LogUtil.i("Zeus", "minimize save:${savedMinimizeState.second}")
            }
        }
        val audio = ZeusHelper.isUidSeatedAudio(UserSession.getUid())
        val video = ZeusHelper.isUidSeatedVideo(UserSession.getUid())
        // This runs after the save, so the stored value is the type from before this change. A
        // user seated with video gets type 1, one seated with audio only gets type 3, and an
        // unseated user causes no change.
        if (audio.isTrue) {
            if (video) {
                ZeusMicManager.changeLiveMediaType(1)
            } else {
                ZeusMicManager.changeLiveMediaType(3)
            }
        }
    }
}
