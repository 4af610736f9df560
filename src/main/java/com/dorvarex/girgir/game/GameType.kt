package com.dorvarex.girgir.game

/** The little games played in a chat or a room; value is the name a jump URL carries. */
enum class GameType(val value: String) {
    UNKNOW("unknow"),
    BAG_SHEAR("bag_shear"),
    DICE("dice")
}
