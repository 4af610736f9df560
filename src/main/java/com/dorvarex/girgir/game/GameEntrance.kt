package com.dorvarex.girgir.game

/** Where a game is started from. */
enum class GameEntrance {
    IM_ENTRANCE,
    ROOM,
    ROOM_1v1
}
