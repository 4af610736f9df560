package com.duowan.voice.commoncomponent.game.view

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.duowan.voice.videochat.R

/** The game records of [GameView]'s list, one line each. */
class GameRecordsAdapter : BaseQuickAdapter<GameRecordsAdapter.GameRecord, BaseViewHolder>(R.layout.item_game_record) {

    /** One played game, as its line reads. */
    data class GameRecord(val content: CharSequence)

    override fun convert(helper: BaseViewHolder, item: GameRecord) {
        helper.setText(R.id.tv_game_record, item.content)
    }
}
