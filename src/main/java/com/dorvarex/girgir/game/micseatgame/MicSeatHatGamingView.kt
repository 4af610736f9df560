/*
 * Shows the hat game's status. Each update stores the data and shows the view only while isPlaying
 * is true. A tap opens the rules dialog with the last update's hat game info.
 */
package com.dorvarex.girgir.game.micseatgame

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.dorvarex.girgir.game.micseatgame.dialog.HatGameIntroDialog
import com.dorvarex.girgir.video.living.contracts.ILivingRoomMainView
import com.jxinsurance.tcqianshou.R

/**
 * The living page's mark that a mic-seat game is being played; tapping it shows the game's rules.
 * Hidden while no game is played.
 */
class MicSeatHatGamingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private var mainView: ILivingRoomMainView? = null
    private var gameData: MicSeatGameData? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_mic_seat_hat_gaming, this)
        visibility = View.GONE
        setOnClickListener {
            // Without a main view set by setMainView, or without its fragment, a tap does nothing.
            val fragment = mainView?.getFragment() ?: return@setOnClickListener
            HatGameIntroDialog.newInstance(false).apply { setGameInfo(gameData?.getHatGameInfo()) }.show(fragment)
        }
    }

    fun setMainView(mainView: ILivingRoomMainView?) {
        this.mainView = mainView
    }

    fun update(data: MicSeatGameData?) {
        gameData = data
        visibility = if (data?.isPlaying() == true) View.VISIBLE else View.GONE
    }
}
