package com.dorvarex.girgir.im.data.entity.info

import com.yy.spf.proto.nano.SpfImcustom
import java.io.Serializable

/**
 * 私聊小游戏
 */
data class IMGameData(
    var gameType: Int = 0,
    var gameId: String = "",
    /** 1 once the row has played the game's animation (it then shows the result at once). */
    var isPlayedAnimation: Int = 0,
    /** The game's outcome (e.g. the dice's points), which picks the result picture. */
    var gameResult: String = ""
) : Serializable {
    fun convertFromPb(pb: SpfImcustom.IMGameData?): IMGameData {
        pb?.let {
            gameType = it.gameType
            gameId = it.gameId
            gameResult = it.gameResult
        }
        return this
    }

    fun convertToPb(): SpfImcustom.IMGameData = SpfImcustom.IMGameData().also {
        it.gameType = gameType
        it.gameId = gameId
        it.gameResult = gameResult
    }
}
