package com.dorvarex.girgir.game.micseatgame

/**
 * The mic-seat games (hat, bomb) that the blind-date room's main view runs over its seats. Its
 * members follow its callers, which wait with the living room (BlinddateLivingFragment).
 */
interface IMicSeatGameManager {
    /** Whether a game is being played on the seats now. */
    fun isGamePlaying(): Boolean
}
