package com.dorvarex.girgir.game

import com.girgir.proto.nano.RoomPlayCenter

/**
 * The room's emotion games by their id: the animation and result picture of each. No request for
 * the games' list is known, so every game has the empty entry (no animation, no picture).
 */
object EmojiInfoRepository {
    fun getEmojiInfo(gameId: Int): RoomPlayCenter.RoomEmojiInfo = RoomPlayCenter.RoomEmojiInfo()
}
