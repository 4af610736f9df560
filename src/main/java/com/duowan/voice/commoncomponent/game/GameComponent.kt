package com.duowan.voice.commoncomponent.game

import com.duowan.voice.room.LiveBaseFragment

/** The room's game slot (fl_game); the room's games are started from the chat and drawn there. */
class GameComponent : LiveBaseFragment() {
    override fun initView() {}
}
