package com.dorvarex.girgir.im.data.entity.info

import com.yy.spf.proto.nano.SpfImcustom
import java.io.Serializable

/**
 * 私聊小游戏
 */
data class IMGameData(
    var gameType: Int = 0,
    var gameId: String = "",
    var isPlayedAnimation: Boolean = false
) : Serializable {
    fun convertFromPb(pb: SpfImcustom.IMGameData?): IMGameData = this

    fun convertToPb(): SpfImcustom.IMGameData = SpfImcustom.IMGameData()
}
