package tv.athena.live.base

/**
 * The business mode a live room's components are built for.
 */
enum class LiveRoomBzMode {
    NORMAL
}
