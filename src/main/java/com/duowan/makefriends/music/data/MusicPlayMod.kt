package com.duowan.makefriends.music.data

/** How the play list goes on after a song: the whole list in order, one song again, or at random. */
enum class MusicPlayMod(val value: Int) {
    CIRCLE(0),
    SINGLE(1),
    RANDOM(2);

    companion object {
        /** An unknown value is CIRCLE. */
        fun fromValue(value: Int): MusicPlayMod = values().firstOrNull { it.value == value } ?: CIRCLE
    }
}
