package com.dorvarex.girgir.game

import com.jxinsurance.tcqianshou.R

/** The pictures of the little games' results. */
object ResourceHelper {

    private val diceResults = intArrayOf(
        R.drawable.game_result_dice_1, R.drawable.game_result_dice_2, R.drawable.game_result_dice_3,
        R.drawable.game_result_dice_4, R.drawable.game_result_dice_5, R.drawable.game_result_dice_6
    )

    private val bagShearResults = intArrayOf(
        R.drawable.game_result_bag_shear_1, R.drawable.game_result_bag_shear_2, R.drawable.game_result_bag_shear_3
    )

    /**
     * The picture of a game's result: result is the outcome's number, counted from 1 (the dice's
     * points; the hand of a bag-shear game). 0 when the type or the outcome is unknown.
     */
    @JvmStatic
    fun getGameResultRes(type: GameType, result: String): Int {
        val index = (result.toIntOrNull() ?: 0) - 1
        return when (type) {
            GameType.DICE -> diceResults.getOrElse(index) { 0 }
            GameType.BAG_SHEAR -> bagShearResults.getOrElse(index) { 0 }
            else -> 0
        }
    }
}
