package com.dorvarex.girgir.game

/** A game emotion (a dice throw, a finger guess…) a user played in the room; [extend] holds its values as JSON. */
class EmotionNotify(var extend: String = "") {
    /** The emotion game played (its entry in EmojiInfoRepository). */
    var gameId: Int = 0

    /** Whether the public screen has played its animation already. */
    var isSvgaPlayed: Boolean = false

    /** How the game came out. */
    var result: Result = Result()

    /** [gameResult]: the address of the result's picture. */
    class Result(var gameResult: String = "")
}
