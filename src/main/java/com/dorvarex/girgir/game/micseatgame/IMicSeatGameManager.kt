package com.dorvarex.girgir.game.micseatgame

import com.dorvarex.girgir.game.EmotionNotify
import com.dorvarex.girgir.video.living.contracts.ILivingRoomMainView
import tv.athena.live.api.wath.LiveStatus

/**
 * The mic-seat games (hat, bomb) that the blind-date room's main view runs over its seats.
 */
interface IMicSeatGameManager {
    /** Whether a game is being played on the seats now. */
    fun isGamePlaying(): Boolean

    fun hasInitialized(): Boolean

    /** Binds the manager to the room's main view (its seats and game status view). */
    fun init(mainView: ILivingRoomMainView)

    /** The room's game changed (type 0: the hat game); data without a game ends it. */
    fun onGameDataChange(type: Int, data: MicSeatGameData)

    /** A game emotion played on a seat. */
    fun onMicSeatEmotionNotify(notify: EmotionNotify?)

    /** A seat's user went live or stopped (who: the user, reason: the media type). */
    fun onMicLiveStatusChange(index: Int, who: Long, liveStatus: LiveStatus, reason: Int)

    fun release()
}
