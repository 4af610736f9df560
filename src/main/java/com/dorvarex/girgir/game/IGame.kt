package com.dorvarex.girgir.game

/** A game started between two users. */
interface IGame {
    val gameId: String

    companion object {
        /** The number a game message carries for type. */
        @JvmStatic
        fun getGameType(type: GameType): Int = type.ordinal

        @JvmStatic
        fun parseGameType(value: Int): GameType = GameType.values().getOrElse(value) { GameType.UNKNOW }
    }
}
