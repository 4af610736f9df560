package com.dorvarex.girgir.game.micseatgame

import android.view.View
import com.dorvarex.girgir.game.EmotionNotify
import com.dorvarex.girgir.video.living.contracts.ILivingRoomMainView
import com.dorvarex.girgir.video.living.seat.SeatView
import com.jxinsurance.tcqianshou.R
import tv.athena.klog.api.Logger
import tv.athena.live.api.wath.LiveStatus
import tv.athena.live.api.wath.MicInfoV2

/**
 * Runs the room's mic-seat game over the living page: keeps the game the server reports, shows the
 * game status view while it is played and marks the seated users as playing.
 */
class MicSeatGameManager : IMicSeatGameManager {
    private var mainView: ILivingRoomMainView? = null
    private var gameData: MicSeatGameData? = null
    private val seats = mutableMapOf<Int, SeatView>()

    override fun isGamePlaying(): Boolean = gameData?.isPlaying() == true

    override fun hasInitialized(): Boolean = mainView != null

    override fun init(mainView: ILivingRoomMainView) {
        this.mainView = mainView
    }

    override fun onGameDataChange(type: Int, data: MicSeatGameData) {
        Logger.i(TAG, "onGameDataChange type = $type, playing = ${data.isPlaying()}")
        gameData = data
        mainView?.findViewById<MicSeatHatGamingView>(R.id.mic_seat_hat_game_status_view)?.update(data)
        seats.values.forEach { it.updateGamingStatus(data.isPlaying()) }
    }

    /** The seat at pos has new mic info: it shows the game mark while a game is played. */
    fun onMicInfoChange(pos: Int, mic: MicInfoV2, seatView: SeatView) {
        seats[pos] = seatView
        seatView.updateGamingStatus(isGamePlaying())
    }

    override fun onMicSeatEmotionNotify(notify: EmotionNotify?) {
        Logger.i(TAG, "onMicSeatEmotionNotify ${notify?.extend}")
    }

    override fun onMicLiveStatusChange(index: Int, who: Long, liveStatus: LiveStatus, reason: Int) {
        if (liveStatus != LiveStatus.LIVING) seats[index]?.updateGamingStatus(false)
    }

    override fun release() {
        mainView = null
        gameData = null
        seats.clear()
    }

    companion object {
        private const val TAG = "MicSeatGameManager"
    }
}
