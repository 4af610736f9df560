/*
 * Starts little games and names their media. A known game type between two non-zero users gets a
 * game with a random UUID id. The animation asset is named after the type's value, so DICE gives
 * "game_dice.svga". Result pictures come from ResourceHelper.
 */
package com.dorvarex.girgir.game

import java.util.UUID
import tv.athena.annotation.ServiceRegister

/** The little games (dice, bag-shear) of a chat or a room: their animations and result pictures. */
@ServiceRegister(serviceInterface = IGameService::class)
class GameServiceImpl : IGameService {

    /**
     * This field is only stored; startGame takes its own entrance argument.
     */
    private var entrance = GameEntrance.IM_ENTRANCE

    override fun setCurrentEntrance(entrance: GameEntrance) {
        this.entrance = entrance
    }

    override fun startGame(uid: Long, toUid: Long, type: GameType, entrance: GameEntrance): IGame? {
        if (uid == 0L || toUid == 0L || type == GameType.UNKNOW) return null
        val id = UUID.randomUUID().toString()
        return object : IGame {
            override val gameId: String = id
        }
    }

    override fun findGameAnimationSvgaName(gameType: GameType): String? =
        if (gameType == GameType.UNKNOW) null else "game_${gameType.value}.svga"

    override fun resultResource(gameType: GameType, gameResult: String): Int =
        ResourceHelper.getGameResultRes(gameType, gameResult)
}
