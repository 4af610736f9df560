package com.dorvarex.girgir.game

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.dorvarex.girgir.core.IRoomServiceApi
import com.girgir.proto.nano.FindYouHatGame

/** The room's mic-seat games as the server runs them: the hat game's state and the games' emotions. */
interface IRoomMicSeatGame : IRoomServiceApi {
    /** The room's hat game: its info while one is played, null once none is. */
    fun observeHatGameDataChange(owner: LifecycleOwner, observer: Observer<FindYouHatGame.HatGameInfo?>)

    fun observeMicSeatEmotionNotify(owner: LifecycleOwner, observer: Observer<EmotionNotify?>)

    /** Asks the server for room sid's current game. */
    fun fetchMicSeatGameInfo(sid: Long)
}
