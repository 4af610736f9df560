package com.dorvarex.girgir.game

/** Starts the little games and remembers where the user plays them. */
interface IGameService {
    fun setCurrentEntrance(entrance: GameEntrance)

    /** A new game of type from uid to toUid, or null when it cannot start. */
    fun startGame(uid: Long, toUid: Long, type: GameType, entrance: GameEntrance): IGame?

    /** The asset name of the animation a game of [gameType] plays before its result, or null for none. */
    fun findGameAnimationSvgaName(gameType: GameType): String?

    /** The picture of [gameResult] in a game of [gameType]. */
    fun resultResource(gameType: GameType, gameResult: String): Int
}
