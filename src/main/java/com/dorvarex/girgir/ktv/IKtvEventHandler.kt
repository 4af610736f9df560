package com.dorvarex.girgir.ktv

/** What the room hears from the KTV player: the singer of the current song changed (0: nobody sings). */
interface IKtvEventHandler {
    fun onSingerChange(uid: Long)
}
