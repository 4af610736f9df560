/*
 * Renders an in-chat game message by playing the game's SVGA animation once and then switching to
 * a static result image. The played state lives in isPlayedAnimation and is saved both in memory
 * and in the database column before playback starts, so any later bind goes straight to
 * showResult. showResult is the only method that stops the animation and shows the result image,
 * which ResourceHelper chooses from the game type and result.
 */
package com.dorvarex.girgir.im.ui.chat.viewholder

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import axis.ServiceHub
import app.log.LogFacade
import com.dorvarex.girgir.framework.glide.GlideUtilsKt
import com.dorvarex.girgir.framework.util.SvgaUtil
import com.dorvarex.girgir.framework.widget.paging.adapter.ItemHelper
import com.dorvarex.girgir.game.GameType
import com.dorvarex.girgir.game.IGame
import com.dorvarex.girgir.game.IGameService
import com.dorvarex.girgir.game.ResourceHelper
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.data.IMDataRepository
import com.dorvarex.girgir.im.data.db.relation.MsgWithUser
import com.dorvarex.girgir.im.data.entity.MsgType
import com.opensource.svgaplayer.SVGAImageView

class IMGameHolder : AbsMsgHolder<MsgWithUser>() {
    override fun getLayoutRes(): Int = R.layout.im_layout_item_game_holder

    override fun getMsgType(): Int = MsgType.IM_GAME.ordinal

    override fun bindItem(helper: ItemHelper, data: MsgWithUser, payloads: List<Any>?) {
        super.bindItem(helper, data, payloads)
        // A message without game data is logged and skipped, and bindMsgInfo is not called for it.
        val gameData = data.msg.imGameData ?: run {
            LogFacade.info(TAG, "game item data is null, ignored.")
            return
        }
        // Only the exact value 1 counts as played; every other value is treated as not yet played.
        var isPlayedAnimation = gameData.isPlayedAnimation == 1
        val gameType = IGame.parseGameType(gameData.gameType)
        val imageView = helper.getItemView().findViewById<ImageView>(R.id.im_game_result_view)
        val svgaImageView = helper.getItemView().findViewById<SVGAImageView>(R.id.im_game_svga_view)

        // A loop count of 1 makes each animation play a single time.
        svgaImageView.loops = 1
        // The name is empty when the game service is absent or has no animation for this type.
        val svga = ServiceHub.getService(IGameService::class.java)?.findGameAnimationSvgaName(gameType) ?: ""
        // An unplayed game with no animation name shows its result directly, and its flag
        // stays 0.
        if (isPlayedAnimation) {
            //已播放过，直接显示结果
            showResult(helper, gameType, gameData.gameResult)
        } else {
            //未播放过，先播放动画，播放完成后再显示结果
            if (!TextUtils.isEmpty(svga)) {
                imageView.visibility = View.GONE
                svgaImageView.visibility = View.VISIBLE
                // The flag is set before playback so that a rebind during the animation shows the
                // result instead of playing it again. The column update keeps this state across
                // reloads.
                data.msg.imGameData?.isPlayedAnimation = 1
                IMDataRepository.updateMsgColumn(data.msg, "isPlayedAnimation", 1)
                SvgaUtil.let {
                    it.playSvga(svgaImageView, svga) { result ->
                        LogFacade.info(TAG, "play finished. result = $result.")
                        // The result image replaces the animation only when the callback reports
                        // 2; any other value leaves the SVGA view on screen.
                        if (result == 2) {
                            showResult(helper, gameType, gameData.gameResult)
                        }
                    }
                }
            } else {
                showResult(helper, gameType, gameData.gameResult)
            }
        }
        // Message info is bound on every path with game data, including while the animation is
        // still playing.
        bindMsgInfo(helper, data.msg)
    }

    /**
     * showResult looks the views up again by id, so the playback callback can call it with only
     * the helper it captured.
     */
    fun showResult(helper: ItemHelper, gameType: GameType, gameResult: String) {
        val imageView = helper.getItemView().findViewById<ImageView>(R.id.im_game_result_view)
        val svgaImageView = helper.getItemView().findViewById<SVGAImageView>(R.id.im_game_svga_view)
        imageView.visibility = View.VISIBLE
        // The animation is stopped before its view is hidden, so an unfinished playback does not
        // continue out of sight.
        svgaImageView.stopAnimation()
        svgaImageView.visibility = View.GONE

        GlideUtilsKt.loadResource(imageView, ResourceHelper.getGameResultRes(gameType, gameResult))

    }

    companion object {
        val TAG = "IMGameHolder"
    }

}
