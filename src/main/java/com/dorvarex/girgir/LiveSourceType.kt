package com.dorvarex.girgir

/** Where a room's features run: the live (blind-date) room or a 1v1 chat; gifts go by it. */
enum class LiveSourceType {
    LIVING_ROOM,
    CHAT1v1
}
