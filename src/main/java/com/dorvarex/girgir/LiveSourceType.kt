package com.dorvarex.girgir

/** Where a room feature runs: the blind-date living room or a 1v1 chat. */
enum class LiveSourceType {
    LIVING_ROOM,
    CHAT1v1
}
