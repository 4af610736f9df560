package com.dorvarex.girgir.game.micseatgame

import com.girgir.proto.nano.FindYouHatGame

/** The room's mic-seat game as the server tells it: a hat game info while one is played, none otherwise. */
class MicSeatGameData {
    private var hatGameInfo: FindYouHatGame.HatGameInfo? = null

    fun setHatGameInfo(info: FindYouHatGame.HatGameInfo?) {
        hatGameInfo = info
    }

    fun getHatGameInfo(): FindYouHatGame.HatGameInfo? = hatGameInfo

    fun isPlaying(): Boolean = hatGameInfo != null
}
