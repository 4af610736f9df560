package com.dorvarex.girgir.game.beans

import com.dorvarex.girgir.framework.util.DontProguardClass

/**
 * The mic-seat games the server's config (mic_seat_game_config) offers: the hat game and the bomb
 * game, each with its name and introduction.
 */
@DontProguardClass
class MicSeatGameConfig {
    var hatGame: GameItem? = null
    var boomGame: GameItem? = null

    @DontProguardClass
    class GameItem {
        var name: String = ""
        var introduction: String = ""
    }
}
